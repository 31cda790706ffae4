/*
 * Checks HistoryActivity both when reached from the main list and when built directly from an
 * entry. The first test opens a stored row's history, edits it from there and expects the history
 * screen and then the main list to show the change; the second checks each type's date count and
 * the labels on key dates. labels binds every adapter position into a fresh view holder, so the
 * assertions read what the list shows.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.utils.MyFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void tappingARowShowsItsHistoryAndAnEditThereShowsOnReturn() {
        int idx = save("시험", "D", "2030-01-01", 0);
        MainActivity main = startMain();
        row(main, 0).findViewById(R.id.layoutDday).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Building from the intent MainActivity started gives the history screen the same entry
        // extra the row sent.
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class, opened).setup();

        assertEquals("시험", text(history.get(), R.id.tvContent));
        // 2030-01-01 is a Tuesday, 화.
        assertEquals("2030-01-01 (화)", text(history.get(), R.id.tvDate));
        assertEquals(MyFunction.getDdayString("D", MyFunction.getNowDate(), "2030-01-01"), text(history.get(), R.id.tvDday));
        Map<String, String> labels = labels(history.get());
        // A plain d-day lists the reference and every 100 days up to 1,000 either side: 10 + 1 +
        // 10 = 21 rows.
        assertEquals(21, labels.size());
        assertEquals("D-Day", labels.get("2030-01-01"));
        // 23 September 2029 is 100 days before: 8 days to October plus 31, 30 and 31.
        assertEquals("D-100", labels.get("2029-09-23"));
        assertEquals("D+1000", labels.get("2032-09-27"));

        history.get().findViewById(R.id.btnEdit).performClick();
        EditActivity edit = next(history.get(), EditActivity.class);
        type(edit, "기말 시험");
        ((RadioGroup) edit.findViewById(R.id.rgType)).check(R.id.rbCount);
        edit.findViewById(R.id.btnSave).performClick();
        // Resuming reruns onResume, which reloads the row because its idx is non-zero.
        history.pause().resume();

        assertEquals("기말 시험", text(history.get(), R.id.tvContent));
        // As a count the reference date is day 1.
        assertEquals("오늘부터 1일", labels(history.get()).get("2030-01-01"));
        // The edit button set OK, which makes MainActivity reload every row.
        assertEquals(Activity.RESULT_OK, shadowOf(history.get()).getResultCode());
        giveBack(main, history.get());
        assertEquals("기말 시험", text(row(main, 0), R.id.tvContent));
        assertEquals("C", stored(idx).getType());
    }

    @Test
    public void datesAndLabelsFollowTheType() {
        String today = MyFunction.getNowDate();

        Map<String, String> yearly = labels(open("Y", today));
        // Yearly dates run from this year to ten years on, 11 in all.
        assertEquals(11, yearly.size());
        assertEquals("D-Year(올해)", yearly.get(today));
        assertEquals("1년 후", yearly.get(shift(Calendar.YEAR, 1)));

        Map<String, String> monthly = labels(open("M", shift(Calendar.YEAR, -1)));
        // Monthly dates run from the reference month to 12 months after this month: 12 + 1 + 12 =
        // 25.
        assertEquals(25, monthly.size());
        assertEquals("D-Month", monthly.get(shift(Calendar.YEAR, -1)));
        assertEquals("이번달", monthly.get(today));
        // Next month is 13 months after the reference.
        assertEquals("13개월 후", monthly.get(shift(Calendar.MONTH, 1)));

        Map<String, String> count = labels(open("C", today));
        assertEquals("오늘부터 1일", count.get(today));
        // Day 100 is 99 days after day 1.
        assertEquals("100일", count.get(shift(Calendar.DATE, 99)));
        assertEquals("1주년", count.get(shift(Calendar.YEAR, 1)));

        Map<String, String> baby = labels(open("B", today));
        // Baby dates are months 0 to 36 from the reference.
        assertEquals(37, baby.size());
        assertTrue(baby.get(shift(Calendar.MONTH, 1)).startsWith("1개월("));

        // Keys keep the adapter's order; text order of yyyy-MM-dd equals date order, and a strict
        // increase also shows no date is listed twice.
        List<String> dates = new ArrayList<>(count.keySet());
        for (int i = 1; i < dates.size(); i++) {
            assertTrue(dates.get(i - 1).compareTo(dates.get(i)) < 0);
        }
    }

    private static HistoryActivity open(String type, String refDate) {
        // Never stored, so idx stays 0 and onResume shows this entry as given.
        DdayData data = new DdayData();
        data.setType(type);
        data.setRefDate(refDate);
        Intent intent = new Intent(app(), HistoryActivity.class).putExtra("dday", data);
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    /** Each history row's date mapped to its label, bound the way the list binds it. */
    private static Map<String, String> labels(HistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.rvHistory);
        RecyclerView.Adapter adapter = list.getAdapter();
        Map<String, String> labels = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // The first 10 characters are the yyyy-MM-dd date before the weekday.
            labels.put(text(holder.itemView, R.id.tvDate).substring(0, 10), text(holder.itemView, R.id.tvDday));
        }
        return labels;
    }

    /**
     * Today moved by the amount, formatted as HistoryActivity formats its dates.
     */
    private static String shift(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }
}
