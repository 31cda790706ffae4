package com.project.jjan.supersimpledday.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.adapter.HistoryListAdapter;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.utils.MyFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Shows one entry (from the list, a notification or a widget) and the dates around its reference
 * date that HistoryListAdapter labels for its type.
 */
public class HistoryActivity extends AppCompatActivity {

    private DdayData mDdayData;
    private final List<String> mListDates = new ArrayList<>();
    private HistoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The entry arrives as a copy in the intent. An idx of 0 marks one not read from the
        // table, and onResume then leaves it as passed.
        mDdayData = (DdayData) getIntent().getSerializableExtra("dday");
        mAdapter = new HistoryListAdapter(mDdayData.getType(), mListDates, mDdayData.getRefDate());

        RecyclerView rvHistory = findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(mAdapter);

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen reloads its rows when this screen returns OK.
                setResult(RESULT_OK);
                MyFunction.runEditActivity(HistoryActivity.this, mDdayData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the edit screen the stored row may have changed.
        if (mDdayData.getIdx() != 0) {
            // Only a stored row (idx not 0) can be read back. An entry built in memory keeps the
            // values it was opened with.
            mDdayData = MyFunction.getDdayDataFromIdx(this, mDdayData.getIdx());
        }

        String refDate = mDdayData.getRefDate();
        ((TextView) findViewById(R.id.tvContent)).setText(mDdayData.getContent());
        ((TextView) findViewById(R.id.tvDate)).setText(refDate + " (" + MyFunction.getWeekDay(refDate) + ")");
        ((TextView) findViewById(R.id.tvDday)).setText(MyFunction.getDdayString(mDdayData.getType(), MyFunction.getNowDate(), refDate));

        // Type and reference date go to the adapter before the rows, since the edit screen may
        // have changed both and every row's label depends on them.
        mAdapter.setDdayType(mDdayData.getType());
        mAdapter.setRefDateString(refDate);
        // The adapter holds this same list, so it is cleared and refilled in place. A new list
        // would never reach the adapter.
        mListDates.clear();
        mListDates.addAll(getDates(mDdayData.getType(), refDate, MyFunction.getNowDate()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The "yyyy-MM-dd" dates, ascending, that HistoryListAdapter expects for the type: M one a
     * month, Y one a year, C every 100th day and each anniversary, D every 100 days before and
     * after, and B one a month for 36 months.
     */
    private List<String> getDates(String type, String refDate, String nowDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar ref = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            // A date that does not parse gives an empty list, so the screen shows no rows rather
            // than failing.
            ref.setTime(sdf.parse(refDate));
            now.setTime(sdf.parse(nowDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        // A TreeSet drops repeats, such as a 100th day that is also an anniversary, and orders the
        // dates. For zero-padded yyyy-MM-dd text that order is chronological.
        TreeSet<String> dates = new TreeSet<>();
        // This counts months since year 0 as one number, with MONTH 0-based. For example, March
        // 2024 is 2024 * 12 + 2 = 24290, so two months differ by a plain subtraction.
        int refMonths = ref.get(Calendar.YEAR) * 12 + ref.get(Calendar.MONTH);
        int nowMonths = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        int refYear = ref.get(Calendar.YEAR);
        int nowYear = now.get(Calendar.YEAR);
        // Day-count types run to 10 years after the later of the reference date and today.
        Calendar end = (Calendar) (ref.after(now) ? ref : now).clone();
        // Working on the clone keeps these 10 years off ref and now.
        end.add(Calendar.YEAR, 10);

        if (type.equals("M")) {
            // From the earlier of the two months to 12 months after the later one; a reference on
            // its month's last day stays on each month's last day.
            boolean lastDay = ref.get(Calendar.DATE) == ref.getActualMaximum(Calendar.DATE);
            // For example, a reference 12 months before today gives 12 + 1 + 12 = 25 dates.
            for (int i = Math.min(refMonths, nowMonths); i <= Math.max(refMonths, nowMonths) + 12; i++) {
                // Each month is shifted from ref, not from the previous date. A 31st clamped to
                // the 30th therefore comes back to the 31st in the next long month.
                Calendar cal = shift(ref, Calendar.MONTH, i - refMonths);
                if (lastDay) {
                    cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                }
                dates.add(sdf.format(cal.getTime()));
            }
        } else if (type.equals("Y")) {
            // A reference date in this year gives 11 dates: this year and the next 10.
            for (int y = Math.min(refYear, nowYear); y <= Math.max(refYear, nowYear) + 10; y++) {
                dates.add(sdf.format(shift(ref, Calendar.YEAR, y - refYear).getTime()));
            }
        } else if (type.equals("C")) {
            // The reference date counts as day 1, so day 100 is 99 days after it.
            dates.add(refDate);
            Calendar next = shift(ref, Calendar.DATE, 99);
            // Because the test is !after, a date falling exactly on end is still kept.
            while (!next.after(end)) {
                dates.add(sdf.format(next.getTime()));
                next.add(Calendar.DATE, 100);
            }
            // Each anniversary is counted from the reference date, so a 29 February does not drift.
            for (int year = 1; !(next = shift(ref, Calendar.YEAR, year)).after(end); year++) {
                dates.add(sdf.format(next.getTime()));
            }
        } else if (type.equals("B")) {
            // Month 0 is the reference date itself, so this gives 37 dates.
            for (int month = 0; month <= 36; month++) {
                dates.add(sdf.format(shift(ref, Calendar.MONTH, month).getTime()));
            }
        } else {
            // This covers D and any other type: -1000 to +1000 days in steps of 100, which is 21
            // dates with the reference date in the middle.
            for (int i = -10; i <= 10; i++) {
                dates.add(sdf.format(shift(ref, Calendar.DATE, i * 100).getTime()));
            }
        }
        return new ArrayList<>(dates);
    }

    /**
     * Returns a moved copy and never changes base, so every offset is taken from the same start.
     */
    private static Calendar shift(Calendar base, int field, int amount) {
        Calendar cal = (Calendar) base.clone();
        cal.add(field, amount);
        return cal;
    }
}
