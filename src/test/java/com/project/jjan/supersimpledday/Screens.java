package com.project.jjan.supersimpledday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.utils.MyFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: rows saved earlier, screens started as the app starts them, their views. */
final class Screens {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a row as an earlier run of the app would have left it; returns its idx. */
    static int save(String content, String type, String date, int sort) {
        // Opened through DBHelper so the table has the current columns, sort included.
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("type", type);
        values.put("date", date);
        values.put("icon", "icon0");
        values.put("sort", sort);
        // The new rowid, narrowed to int. insert gives -1 if the row could not be written.
        int idx = (int) db.insert("dday", null, values);
        db.close();
        return idx;
    }

    /** Changes columns of a saved row, as an earlier run of the app would have. */
    static void update(int idx, ContentValues values) {
        SQLiteDatabase db = new DBHelper(app()).getWritableDatabase();
        db.update("dday", values, "idx = ?", new String[] {String.valueOf(idx)});
        db.close();
    }

    static DdayData stored(int idx) {
        return MyFunction.getDdayDataFromIdx(app(), idx);
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume; idle lets the work they posted finish.
        idle();
        return main;
    }

    /** Runs what is queued on the main thread, Glide's image loads included. */
    static void idle() {
        // A fixed ten passes, because work run in one pass can queue more, such as image loads
        // that post their result.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the edit screen on an entry, as the list and history screens open it. */
    static EditActivity openEdit(DdayData data) {
        Intent intent = new Intent(app(), EditActivity.class).putExtra("dday", data);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    /** Starts the activity that `from` asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checked before building, so a different screen fails here and not deep inside setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void giveBack(Activity parent, Activity child) {
        // The child's own starting intent stands in for the request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static View row(Activity main, int pos) {
        RecyclerView list = main.findViewById(R.id.rvDday);
        // Only laid-out rows have a view holder; a position off screen gives null and a
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Drags row pos by its handle, in small touch moves, down past the row below it. */
    static void dragDown(Activity main, int pos) {
        RecyclerView list = main.findViewById(R.id.rvDday);
        View handle = row(main, pos).findViewById(R.id.ivSort);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Touch events go to the list, so coordinates are relative to it, aimed at the handle's
        // centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Ten moves of 15% of a row height end 1.5 rows lower, past the middle of the row below.
        float step = row(main, pos).getHeight() * 0.15f;

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Events 20 ms apart, idled after each, so the drag is seen as a series of small
            // moves.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        idle();
    }

    static int rowCount(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.rvDday)).getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, String content) {
        ((EditText) activity.findViewById(R.id.etContent)).setText(content);
    }

    /** Long-presses a row and picks the context menu item with that title. */
    static void menu(Activity main, int pos, String title) {
        row(main, pos).findViewById(R.id.layoutDday).performLongClick();
        idle();
        // The context menu is a framework AlertDialog, while answer expects the androidx one.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        // A missing title fails the test instead of silently picking nothing.
        throw new AssertionError("no menu item " + title);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
