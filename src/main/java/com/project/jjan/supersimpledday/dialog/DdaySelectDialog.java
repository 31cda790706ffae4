/*
 * Bottom dialog that lists stored d-day records whose widget_id is 0, after a fixed placeholder
 * row, so the user can pick one. onCreate builds the RecyclerView and then loads rows from the
 * dday table into the list the adapter holds. The adapter is given both that list and this dialog.
 * setDdayData stores a record and dismisses; after dismissal the caller checks isCancelled and
 * then getDdayData. The placeholder row has only its content set.
 */
package com.project.jjan.supersimpledday.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.adapter.DdaySelectAdapter;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.sqlite.DBHelper;

import java.util.ArrayList;

public class DdaySelectDialog extends Dialog implements View.OnClickListener{
    private ArrayList<DdayData> mListDdays;
    private DdaySelectAdapter mAdapterMemo;
    private DdayData mDdayData;

    /**
     * Set to true only by back or the cancel button; it stays false when setDdayData closes the
     * dialog.
     */
    private boolean mIsCancelled = false;

    public DdaySelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        // Must run after initialize, because selectDb fills mListDdays and notifies mAdapterMemo,
        // and initialize creates both.
        selectDb();
    }

    @Override
    public void onBackPressed() {
        mIsCancelled = true;
        dismiss();
    }


    private void initialize() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_ddayselect);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);

        // This same list instance is passed to the adapter and later refilled in place by
        // selectDb, so it must not be swapped for a new list.
        mListDdays = new ArrayList<>();
        mAdapterMemo = new DdaySelectAdapter(this.getContext(), this, mListDdays);
        RecyclerView rvMemo = findViewById(R.id.rvMemo);
        rvMemo.setHasFixedSize(true);
        rvMemo.setLayoutManager(new LinearLayoutManager(this.getContext()));
        rvMemo.setAdapter(mAdapterMemo);

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    private void selectDb() {
        DBHelper helper = new DBHelper(this.getContext());
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // Selects only rows with widget_id 0, ordered by ascending idx. The column order here
        // fixes the indexes 0 to 11 that the loop below reads.
        String sql = "select idx" +
                "     , content" +
                "     , type" +
                "     , date" +
                "     , widget_id" +
                "     , notify_id" +
                "     , font_color" +
                "     , font_size" +
                "     , bg_color" +
                "     , icon" +
                "     , font_outline_color" +
                "     , font_outline_width" +
                "  from dday" +
                " where widget_id == 0" +
                " order by idx";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        // The placeholder always sits at index 0, ahead of the stored rows. Clearing the list
        // first stops a second call from duplicating entries.
        DdayData ddayData = new DdayData();
        ddayData.setContent("새로작성");
        mListDdays.clear();
        mListDdays.add(ddayData);

        while(cursor.moveToNext()) {
            ddayData = new DdayData();
            ddayData.setIdx(cursor.getInt(0));
            ddayData.setContent(cursor.getString(1));
            ddayData.setType(cursor.getString(2));
            ddayData.setRefDate(cursor.getString(3));
            ddayData.setWidgetId(cursor.getInt(4));
            ddayData.setNotifyId(cursor.getInt(5));
            ddayData.setFontColor(cursor.getString(6));
            ddayData.setFontSize(cursor.getInt(7));
            ddayData.setBgColor(cursor.getString(8));
            ddayData.setIcon(cursor.getString(9));
            ddayData.setOutlineColor(cursor.getString(10));
            ddayData.setOutlineWidth(cursor.getInt(11));

            mListDdays.add(ddayData);
        }

        cursor.close();
        // The database is closed after the cursor; by now the list holds its own DdayData objects,
        // so the adapter needs neither.
        sqLiteDatabase.close();

        // One refresh after the whole list is rebuilt, rather than one per added row.
        mAdapterMemo.notifyDataSetChanged();
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public DdayData getDdayData() {
        return mDdayData;
    }

    /**
     * The record is stored before dismiss, so anything that reacts to the dismissal and reads
     * getDdayData sees the new record.
     */
    public void setDdayData(DdayData ddayData) {
        mDdayData = ddayData;
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                mIsCancelled = true;
                dismiss();
                break;
        }
    }
}
