/*
 * Lists DdayData entries inside a selection dialog, showing each entry's content and reference
 * date. Tapping a row passes that entry to the owning DdaySelectDialog through setDdayData. If the
 * entry's content is the new-entry label, it is first set to an empty string.
 */
package com.project.jjan.supersimpledday.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.dialog.DdaySelectDialog;

import java.util.List;

public class DdaySelectAdapter extends RecyclerView.Adapter<DdaySelectAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Cast to DdaySelectDialog when a row is tapped, so it must be that dialog type.
     */
    private Dialog mDialog;
    private List<DdayData> mListDdays;


    public DdaySelectAdapter(Context context, Dialog dialog, List<DdayData> data) {
        mContext = context;
        mDialog = dialog;
        mListDdays = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ddayselect, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        DdayData data = mListDdays.get(pos);

        holder.tvContent.setText(data.getContent());
        // This field shows the reference date string, not a computed D-day count.
        holder.tvDday.setText(data.getRefDate());
    }

    @Override
    public int getItemCount() {
        return mListDdays.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout layoutMemo;
        private TextView tvContent;
        private TextView tvDday;


        public ViewHolder(View itemView) {
            super(itemView);

            layoutMemo = itemView.findViewById(R.id.layoutDday);
            layoutMemo.setOnClickListener(this);

            tvContent = itemView.findViewById(R.id.tvContent);
            tvDday = itemView.findViewById(R.id.tvDday);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            DdayData data = mListDdays.get(pos);

            setDdayData(mDialog, data);
        }
    }

    private void setDdayData(Dialog dialog, DdayData data){
        // The new-entry placeholder is handed over with empty content.
        if(data.getContent().equals("새로작성")){
            data.setContent("");
        }

        DdaySelectDialog selectDialog = ((DdaySelectDialog) dialog);
        selectDialog.setDdayData(data);
    }
}
