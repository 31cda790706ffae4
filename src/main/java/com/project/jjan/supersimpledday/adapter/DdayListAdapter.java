/*
 * Backs the main D-day list: it binds each DdayData row, keeps list order and the database sort
 * column in step, and turns per-row widgets and notifications on or off. Dragging starts only from
 * a row's sort handle. A swap updates the two items, moves the view, then writes every row's list
 * index to the database as its sort value. The notification checkbox and the context menu share
 * one path: set notifyId in memory and in the database, then refresh notifications. The widget
 * checkbox asks the launcher to pin a DdayWidget, with a broadcast that carries the row's idx. The
 * context must be a MainActivity, since clicks and edits cast it.
 */
package com.project.jjan.supersimpledday.adapter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.receiver.MyReceiver;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.widget.DdayWidget;

import java.util.Collections;
import java.util.List;

public class DdayListAdapter extends RecyclerView.Adapter<DdayListAdapter.ViewHolder> {

    /**
     * Cast to MainActivity in onClick and in the edit menu action, so the adapter must be built
     * with that activity as its context.
     */
    private Context mContext;
    /**
     * The caller's list is used directly, not copied, so adds, swaps and removals made here also
     * change the caller's list.
     */
    private List<DdayData> mListDdays;
    /**
     * Read once in the constructor, so each row's D-day text is measured from the day this adapter
     * was created.
     */
    private String mToday;


    /**
     * Fired by a holder when its sort handle gets ACTION_DOWN, passing that holder so the listener
     * can start dragging that row.
     */
    public interface OnStartDragListener {

        public void onStartDrag(ViewHolder viewHolder);
    }

    private OnStartDragListener onStartDragListener;

    public DdayListAdapter(Context context, List<DdayData> data, OnStartDragListener dragListener) {
        mContext = context;
        mListDdays = data;
        mToday = MyFunction.getNowDate();
        onStartDragListener = dragListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ddaylist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        DdayData data = mListDdays.get(pos);


        holder.tvContent.setText(data.getContent());
        holder.tvRefDate.setText(data.getRefDate());
        holder.tvDday.setText(MyFunction.getDdayString(data.getType(), mToday, data.getRefDate()));
        // A widgetId of 0 means no widget. Checking the box here reaches onCheckedChanged, which
        // returns early because widgetId is not 0, and unchecking does nothing, so binding never
        // sends a pin request.
        holder.chkWidget.setChecked(data.getWidgetId() == 0 ? false : true);
        // The notify box's listener is off while it shows the stored state, so binding a row does
        // not run the on/off path and re-post or rewrite its notification.
        holder.chkNotify.setOnCheckedChangeListener(null);
        holder.chkNotify.setChecked(data.getNotifyId() == 0 ? false : true);
        holder.chkNotify.setOnCheckedChangeListener(holder);
        MyFunction.setImageViewForResourceId(mContext, data.getIcon(), holder.ivIcon);


        // Maps the type code to its label. Any code other than M, Y, C or B falls through to the
        // plain D-day label.
        if (data.getType().equals("M")) {
            holder.tvTypeName.setText("매월");
        } else if (data.getType().equals("Y")) {
            holder.tvTypeName.setText("매년");
        } else if (data.getType().equals("C")) {
            holder.tvTypeName.setText("날짜");
        } else if (data.getType().equals("B")) {
            holder.tvTypeName.setText("아기 개월 수 + 일 수");
        } else {
            holder.tvTypeName.setText("디데이");
        }
    }

    @Override
    public int getItemCount() {
        return mListDdays.size();
    }

    /**
     * Appends at the end and reports the insert at the last index. Nothing is written to the
     * database here.
     */
    public void addDday(DdayData data) {
        mListDdays.add(data);

        notifyItemInserted(mListDdays.size() - 1);
    }

    /**
     * Replaces the item in memory only and redraws that one row.
     */
    public void setDday(int pos, DdayData data) {
        mListDdays.set(pos, data);

        notifyItemChanged(pos);
    }


    /**
     * After the swap and the sort rewrite, notifications are rebuilt through showNotifications so
     * they are built from the new order.
     */
    public void onItemMove(int fromPos, int toPos) {
        swapDatas(fromPos, toPos);
        MyFunction.showNotifications(mContext);
    }

    /**
     * Moving an item from position 2 to 3 gives the item at 2 sort 3 and the item at 3 sort 2.
     * Then it swaps the two, reports the move, and rewrites every row's sort in the database.
     */
    public void swapDatas(int fromPos, int toPos) {
        mListDdays.get(fromPos).setSort(toPos);
        mListDdays.get(toPos).setSort(fromPos);

        Collections.swap(mListDdays, fromPos, toPos);

        notifyItemMoved(fromPos, toPos);
        updateAllDdaySort();
    }

    /**
     * Writes each item's list index as its sort value, so the stored order is 0..n-1 with no gaps.
     * This opens and closes the database once per row.
     */
    private void updateAllDdaySort() {         /// 전체적으로 순서 셋팅
        int i = 0;
        for (DdayData data : mListDdays) {
            updateDb(i, data.getIdx());
            i++;
        }
    }

    /**
     * Opens a fresh writable database for each call and closes it afterwards. Both values are
     * ints, so they go straight into the SQL text.
     */
    private void updateDb(int value, int idx) {   /// 순서 디비에 업데이트
        SQLiteDatabase db = new DBHelper(mContext).getWritableDatabase();

        String strSql = "update dday set sort = " + value + " where idx = " + idx;

        db.execSQL(strSql);

        db.close();
    }

    /**
     * True after the sort handle was touched and false after the row body was touched, so a caller
     * of isMoving() can tell whether a drag came from the handle.
     */
    private boolean isMoving = false;

    public boolean isMoving() {
        return isMoving;
    }


    /**
     * Acts as the listener for its own views. Each handler looks up the current item through
     * getAdapterPosition, so it follows moves and removals instead of the position at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
        private LinearLayout layoutDday;
        private TextView tvContent;
        private TextView tvRefDate;
        private TextView tvDday;
        private TextView tvTypeName;
        private ImageView ivIcon;

        private CheckBox chkWidget;      /// 위젯은 안드로이드 8.0 이상 체크를 해야함
        private CheckBox chkNotify;

        ImageView ivSort;        /// 순서 변경용 드래그 핸들

        public ViewHolder(View itemView) {
            super(itemView);

            layoutDday = itemView.findViewById(R.id.layoutDday);
            layoutDday.setOnClickListener(this);
            layoutDday.setOnCreateContextMenuListener(this);
            // Touches on the row body only clear isMoving; dragging starts from the handle alone.
            layoutDday.setOnTouchListener(this);


            tvContent = itemView.findViewById(R.id.tvContent);
            tvRefDate = itemView.findViewById(R.id.tvRefDate);
            tvTypeName = itemView.findViewById(R.id.tvTypeName);
            tvDday = itemView.findViewById(R.id.tvDday);

            chkWidget = itemView.findViewById(R.id.chkWidget);
            chkWidget.setOnCheckedChangeListener(this);
            chkNotify = itemView.findViewById(R.id.chkNotify);
            chkNotify.setOnCheckedChangeListener(this);

            ivIcon = itemView.findViewById(R.id.ivIcon);


            ivSort = itemView.findViewById(R.id.ivSort);
            ivSort.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the history screen for the row that was tapped.
            int pos = getAdapterPosition();
            DdayData data = mListDdays.get(pos);

            /// 히스토리 액티비티실행
            ((MainActivity) mContext).runHistoryActivity(data);
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int pos = getAdapterPosition();
            DdayData data = mListDdays.get(pos);

            menu.setHeaderTitle(data.getContent());


            /// 메뉴를 노티 아이디를 기준으로 보여짐
            if (data.getNotifyId() == 0) {
                // The first entry toggles: it offers "on" when notifyId is 0 and "off" otherwise.
                // onMenuItemClick matches on this title text.
                menu.add("알림 올리기").setOnMenuItemClickListener(this);
            } else {
                menu.add("알림 내리기").setOnMenuItemClickListener(this);
            }

            menu.add("수정").setOnMenuItemClickListener(this);
            menu.add("삭제").setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int pos = getAdapterPosition();
            DdayData data = mListDdays.get(pos);

            // Actions are chosen by title text, so each string here must match the titles added in
            // onCreateContextMenu exactly.
            String menuTitle = item.getTitle().toString();

            switch (menuTitle) {
                case "알림 올리기":

                    // The notify id is the list position + 1, as showNotifications gives it, so
                    // it is never 0, and 0 is kept to mean "no notification".
                    int notifyId = pos + 1;
                    mListDdays.get(pos).setNotifyId(notifyId);   /// 디비에 있는 알림 올리기 최신화
                    MyFunction.updateDb(mContext, data.getIdx(), notifyId);

                    MyFunction.showNotifications(mContext);

                    notifyItemChanged(pos);     /// 아이템 한개만 바뀌었음을 알리기
                    break;
                case "알림 내리기":
                    // The notification to hide is looked up by the notifyId stored in the database
                    // row, not the in-memory copy. Then 0 is written to both.
                    MyFunction.hideNotification(mContext, MyFunction.getDdayDataFromIdx(mContext, data.getIdx()).getNotifyId());
                    mListDdays.get(pos).setNotifyId(0);   /// 디비에 있는 알림 내리기 최신화
                    MyFunction.updateDb(mContext, data.getIdx(), 0);

                    notifyItemChanged(pos);     /// 아이템 한개만 바뀌었음을 알리기
                    break;
                case "수정":
                    /// 수정 액티비티 실행
                    ((MainActivity) mContext).runEditActivity(pos, data);

                    break;
                case "삭제":
                    /// 정말 지울거냐고 묻고 지우기
                    AlertDialog.Builder onBackDialog = new AlertDialog.Builder(mContext);
                    onBackDialog.setTitle("삭제?");
                    onBackDialog.setMessage("정말 삭제하시겠습니까?");
                    onBackDialog.setNegativeButton("취소", null);
                    onBackDialog.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyFunction.deleteDb(mContext, data.getIdx());
                            MyFunction.showNotifications(mContext);
                            /// DB에서 지웠으니깐 리스트에서도 지워야함

                            mListDdays.remove(pos);

                            /// 아이템 한개가 삭제된것을 알림
                            notifyItemRemoved(pos);

                            MyFunction.showToast(mContext, "메모가 삭제되었습니다");
                        }
                    });
                    onBackDialog.show();
                    break;
            }
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int pos = getAdapterPosition();
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no
            // current adapter position, and the change is ignored then.
            if (pos < 0) {
                return;
            }
            DdayData data = mListDdays.get(pos);


            switch (buttonView.getId()) {

                case R.id.chkWidget:

                    if (isChecked) {

                        // The row already has a widget, for example when binding re-checks the
                        // box, so no new pin request is made.
                        if (data.getWidgetId() != 0) {
                            return;
                        }


                        // Pinning needs API 26. On older systems the box is unchecked again; that
                        // re-entry has isChecked false and does nothing for the widget case.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {   //// 안드로이드 8.0 미만은 막기
                            MyFunction.showToast(mContext, "위젯 바로 설치는 안드로이드O 이상에서만 됩니다!");
                            buttonView.setChecked(false);
                            return;
                        }

                        // The Class overload of getSystemService needs API 23, which the check
                        // above ensures.
                        AppWidgetManager appWidgetManager = mContext.getSystemService(AppWidgetManager.class);

                        if (appWidgetManager != null) {
                            ComponentName widgetProvider = new ComponentName(mContext, DdayWidget.class);

                            //// 위젯 바로 설치 요청 얼러트 창 띄우기
                            if (appWidgetManager.isRequestPinAppWidgetSupported()) {

                                Intent successCallback = new Intent(mContext, MyReceiver.class);
                                successCallback.setAction(Const.ACTION_SUCCESS_PINNED_WIDGET);

                                successCallback.putExtra("idx", data.getIdx());

                                // The row's idx is the request code, so each row's pin request
                                // has its own PendingIntent and a later request for another row
                                // does not replace this idx.
                                PendingIntent successPendingIntent = PendingIntent.getBroadcast(mContext, data.getIdx(), successCallback, PendingIntent.FLAG_UPDATE_CURRENT);

                                RemoteViews previewRemoteViews = MyFunction.getPreviewRemoteViews(mContext, data.getIdx());  //// 바로 설치 미리 보기 이미지

                                Bundle bundle = new Bundle();
                                bundle.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, previewRemoteViews);

                                // The launcher shows its own pin prompt. If the user places the
                                // widget, the system sends successPendingIntent, so MyReceiver
                                // gets the action together with the row's idx.
                                appWidgetManager.requestPinAppWidget(widgetProvider, bundle, successPendingIntent);
                            }
                        }
                    }

                    break;
                case R.id.chkNotify:
                    if (isChecked) {
                        // This uses the same id scheme as the context menu, position + 1, so the
                        // two ways of turning notifications on match.
                        int notifyId = pos + 1;
                        mListDdays.get(pos).setNotifyId(notifyId);   /// 디비에 있는 알림 올리기 최신화
                        MyFunction.updateDb(mContext, data.getIdx(), notifyId);
                        MyFunction.showNotifications(mContext);
                    } else {
                        // Unchecking hides the notification whose id is stored in the database,
                        // then clears notifyId to 0 in memory and in the database.
                        MyFunction.hideNotification(mContext, MyFunction.getDdayDataFromIdx(mContext, data.getIdx()).getNotifyId());
                        mListDdays.get(pos).setNotifyId(0);   /// 디비에 있는 알림 내리기 최신화
                        MyFunction.updateDb(mContext, data.getIdx(), 0);
                    }
                    break;
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This handler is set on both the row body and the sort handle, and tells them apart
            // by view id.
            if (v.getId() == R.id.layoutDday) {

                isMoving = false; //// 레이아웃은 리사이클러  화살표 부분만 드래그 가능 (버튼, 체크박스 제외)
            } else if (v.getId() == R.id.ivSort) {

                isMoving = true;  //// 리사이클러뷰 아이템 드래그 가능한 부분
                // Only the first touch-down on the handle starts a drag; later move events just
                // keep isMoving true.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {

                    onStartDragListener.onStartDrag(this);

                }
            }

            // Returning false leaves the touch unconsumed, so click and long-press (which opens
            // the context menu) still work on the row body.
            return false;
        }
    }

}
