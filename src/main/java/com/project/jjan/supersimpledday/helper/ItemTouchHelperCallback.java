/*
 * Lets DdayListAdapter rows be dragged up or down only while the adapter reports isMoving, and
 * hands each drag step to the adapter's onItemMove. Swiping stays off.
 */
package com.project.jjan.supersimpledday.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.adapter.DdayListAdapter;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private DdayListAdapter adapter;

    public ItemTouchHelperCallback(DdayListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;

        // The flags are read whenever a drag may start, so switching the adapter's moving mode
        // enables or disables dragging without a new callback.
        if(adapter.isMoving()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder targetViewHolder) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = targetViewHolder.getAdapterPosition();

        adapter.onItemMove(fromPosition, toPosition);

        // The adapter has already moved the item, so returning false keeps ItemTouchHelper from
        // calling onMoved.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }
}
