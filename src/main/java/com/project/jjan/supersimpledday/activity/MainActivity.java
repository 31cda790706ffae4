package com.project.jjan.supersimpledday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.adapter.DdayListAdapter;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.helper.ItemTouchHelperCallback;
import com.project.jjan.supersimpledday.utils.AlarmUtils;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.utils.PayUtil;

import java.util.List;

/**
 * The launcher: lists the saved d-days in sort order. A row opens its history, its long-press
 * menu edits it, and the add button opens the edit screen on a new entry.
 */
public class MainActivity extends AppCompatActivity implements DdayListAdapter.OnStartDragListener {

    private List<DdayData> mListDdays;
    private DdayListAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private PayUtil mPayUtil;

    /** The list position being edited, or -1 while a new entry is being written. */
    private int mEditPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The midnight alarm refreshes notifications and widgets, and each alarm sets the next one.
        AlarmUtils.getInstance().startAlram(this);
        mPayUtil = new PayUtil(this);

        mListDdays = MyFunction.getListDdays(this);
        mAdapter = new DdayListAdapter(this, mListDdays, this);

        RecyclerView rvDday = findViewById(R.id.rvDday);
        rvDday.setLayoutManager(new LinearLayoutManager(this));
        rvDday.setAdapter(mAdapter);

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback(mAdapter));
        mItemTouchHelper.attachToRecyclerView(rvDday);

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a new entry, so the result is added rather than set at a position.
                runEditActivity(-1, new DdayData());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only menu item, so onOptionsItemSelected does not check which one was
        // chosen.
        menu.add("광고 제거");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mPayUtil.doBillingFlowAdRemove();
        return true;
    }

    @Override
    public void onStartDrag(DdayListAdapter.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void runHistoryActivity(DdayData data) {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("dday", data);
        startActivityForResult(intent, Const.REQUEST_ACTIVITY_HISTORY);
    }

    public void runEditActivity(int pos, DdayData data) {
        // Stored before the edit screen starts, because onActivityResult reads it to find the row.
        mEditPos = pos;
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("dday", data);
        startActivityForResult(intent, Const.REQUEST_ACTIVITY_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without RESULT_OK nothing is reloaded or replaced.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Const.REQUEST_ACTIVITY_EDIT && mEditPos >= 0) {
            // The edit screen returns the edited entry under "dday", and it replaces the row at
            // the saved position.
            mAdapter.setDday(mEditPos, (DdayData) data.getSerializableExtra("dday"));
        } else if (requestCode == Const.REQUEST_ACTIVITY_EDIT) {
            // A new entry is shown as stored: the row with the highest idx, with its idx and sort.
            DdayData added = null;
            for (DdayData stored : MyFunction.getListDdays(this)) {
                if (added == null || stored.getIdx() > added.getIdx()) {
                    added = stored;
                }
            }
            mAdapter.addDday(added);
        } else if (requestCode == Const.REQUEST_ACTIVITY_HISTORY) {
            // The entry may have been edited from its history screen.
            mListDdays.clear();
            // mListDdays is the list the adapter was built with, so it is refilled in place before
            // notifying.
            mListDdays.addAll(MyFunction.getListDdays(this));
            mAdapter.notifyDataSetChanged();
        }
    }
}
