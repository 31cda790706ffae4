/*
 * Shows icon names as images in a RecyclerView and keeps one selected position, marked with a
 * check image. Tapping a row moves the selection, redraws the old and new rows, and passes the
 * chosen name to the hosting EditActivity, so the constructor's context must be that activity. The
 * selection starts at 0, so the first icon is marked before any tap; the host can preset it with
 * setLastSelectionPosition and read the current name with getIconName.
 */
package com.project.jjan.supersimpledday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.utils.MyFunction;

import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ViewHolder> {
    private Context mContext ;
    private List<String> mListIcons;

    /**
     * Index into mListIcons of the checked icon, shared by every holder and read in
     * onBindViewHolder.
     */
    private int mLastSelectionPosition = 0;

    public IconListAdapter(Context context, List<String> iconlist) {
        this.mContext = context;
        this.mListIcons = iconlist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_iconlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = mListIcons.get(position);
        MyFunction.setImageViewForResourceId(mContext, name, holder.ivIcon);

        // Only the row at the selected position shows the check and every other row is set to
        // GONE, so a recycled view never keeps an old mark.
        holder.ivCheck.setVisibility(position == mLastSelectionPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mListIcons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ConstraintLayout layoutIcon;
        private ImageView ivIcon;
        private ImageView ivCheck;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutIcon = itemView.findViewById(R.id.layoutIcon);
            layoutIcon.setOnClickListener(this);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }

        @Override
        public void onClick(View view) {
            int previous = mLastSelectionPosition;
            mLastSelectionPosition = getAdapterPosition();
            // Both rows are refreshed: the old one hides its check and the new one shows it.
            // Tapping the same row twice just redraws it twice.
            notifyItemChanged(previous);
            notifyItemChanged(mLastSelectionPosition);

            ((EditActivity)mContext).setIconImage(mListIcons.get(mLastSelectionPosition));
        }
    }

    public String getIconName() {
        return mListIcons.get(mLastSelectionPosition);
    }

    /**
     * This only stores the index and sends no notify, so call it before the list is bound or
     * refresh the list afterwards.
     */
    public void setLastSelectionPosition(int position) {
        mLastSelectionPosition = position;
    }
}
