/*
 * Tests the ongoing d-day notification and the midnight refresh. It drives the main list through
 * the shared Screens helpers: rows are written straight into the database, MainActivity is
 * started, and actions go through long-press menus, row checkboxes and dialogs. Each check
 * compares the notify_id stored in the row with what the NotificationManager shadow holds. Where
 * rows move, ids are read back from the rows rather than fixed. The alarm test reads the scheduled
 * alarm, fires its PendingIntent and then a boot broadcast, and checks the notification, the
 * widget bitmap and the next alarm.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.receiver.MyReceiver;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.widget.DdayWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class NotifyAndAlarmTest {
    /**
     * Every assertion about posted notifications goes through this manager's shadow, looked up
     * once per test instance.
     */
    private final NotificationManager notifications = app().getSystemService(NotificationManager.class);

    @Test
    public void notifyPostsAnOngoingNotificationThatOpensHistoryAndCancelsIt() throws Exception {
        // Sort 0 makes this row position 0 in the list, and the returned idx is used to read the
        // row back after each action.
        int idx = save("시험", "D", "2030-01-01", 0);
        MainActivity main = startMain();

        menu(main, 0, "알림 올리기");
        // The first notification gets id 1, and the id is written into the row's notify_id, where
        // 0 means none (as checked after it is taken down).
        assertEquals(1, stored(idx).getNotifyId());
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("시험", posted.extras.getString(Notification.EXTRA_TITLE));
        // The expected text comes from the same helper fed today's date, so the assertion holds
        // whatever day the test runs.
        assertEquals(MyFunction.getDdayString("D", MyFunction.getNowDate(), "2030-01-01"), posted.extras.getString(Notification.EXTRA_TEXT));
        // The notification must carry the ongoing-event flag bit.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(((CheckBox) row(main, 0).findViewById(R.id.chkNotify)).isChecked());
        // Showing the list again leaves the posted notification as it is.
        startMain();
        // assertSame proves the very same Notification object is still registered under id 1, so
        // reopening the list did not re-post it.
        assertSame(posted, shadowOf(notifications).getNotification(1));

        // Sending the content intent records the activity it starts; building HistoryActivity from
        // that recorded intent shows its extras are enough to show the entry.
        posted.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened).setup().get();
        assertEquals("시험", text(history, R.id.tvContent));

        // Taking it down must clear both the posted notification and the stored id.
        menu(main, 0, "알림 내리기");
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(0, stored(idx).getNotifyId());

        // The row's checkbox does the same.
        row(main, 0).findViewById(R.id.chkNotify).performClick();
        // Clicking the checkbox twice mirrors the menu: the first click posts id 1, the second
        // cancels it and stores 0.
        assertEquals(1, stored(idx).getNotifyId());
        assertNotNull(shadowOf(notifications).getNotification(1));
        row(main, 0).findViewById(R.id.chkNotify).performClick();
        assertEquals(0, stored(idx).getNotifyId());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void notificationsFollowTheirRowsThroughDragDeleteAndOff() {
        // Sorts 0, 1 and 2 give the list order 에이, 비, 씨.
        int a = save("에이", "D", "2027-01-01", 0);
        save("비", "D", "2027-02-01", 1);
        int c = save("씨", "D", "2027-03-01", 2);
        MainActivity main = startMain();

        // Dragged below 비, 에이 is re-posted under its new id, and the old one is gone.
        menu(main, 0, "알림 올리기");
        // After the drag the order is 비, 에이, 씨; the expected id is read from the row because
        // moving renumbers it.
        dragDown(main, 0);
        assertEquals("에이:" + stored(a).getNotifyId(), posted());
        // 비, now where 에이 was, gets a notification of its own.
        menu(main, 0, "알림 올리기");
        // Ids follow list position: 비 at position 0 gets 1, and 에이 at position 1 now holds 2.
        assertEquals("비:1 에이:2", posted());

        // 씨 is turned on, 비 deleted, then 씨 turned off: "off" removes 씨's renumbered notification.
        row(main, 2).findViewById(R.id.chkNotify).performClick();
        menu(main, 0, "삭제");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting 비 shifts both remaining rows, so their expected ids are read back from the
        // database, not written as literals.
        assertEquals("에이:" + stored(a).getNotifyId() + " 씨:" + stored(c).getNotifyId(), posted());
        // Row 1 is now 씨; turning it off leaves only 에이, renumbered to 1.
        menu(main, 1, "알림 내리기");
        assertEquals("에이:1", posted());

        // A deleted row takes its notification with it.
        menu(main, 0, "삭제");
        answer(DialogInterface.BUTTON_POSITIVE);
        // With nothing active, posted() trims an empty builder and returns "".
        assertEquals("", posted());
    }

    /** The posted notifications as "title:id", in id order. */
    private String posted() {
        // Each entry is prefixed with a space and the whole string trimmed, so entries are
        // space-separated with no leading blank.
        StringBuilder titles = new StringBuilder();
        StatusBarNotification[] active = notifications.getActiveNotifications();
        // Sorting by id makes the string independent of the manager's own order; ids 2 and 1
        // titled 에이 and 비 give "비:1 에이:2".
        Arrays.sort(active, Comparator.comparingInt(StatusBarNotification::getId));
        for (StatusBarNotification posted : active) {
            titles.append(' ').append(posted.getNotification().extras.getString(Notification.EXTRA_TITLE)).append(':').append(posted.getId());
        }
        return titles.toString().trim();
    }

    @Test
    public void midnightAlarmRepostsNotificationsRedrawsWidgetsAndSetsTheNext() throws Exception {
        // The row is stored with a widget binding and notify_id 5 as an earlier run could leave
        // it; after the alarm it sits under id 1, so the refresh reassigns ids.
        int idx = save("시험", "D", "2030-01-01", 0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int widgetId = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        ContentValues bound = new ContentValues();
        bound.put("widget_id", widgetId);
        bound.put("notify_id", 5);
        update(idx, bound);
        // The widget bitmap is captured before anything runs, to tell later whether the widget was
        // redrawn.
        Bitmap before = drawn(widgets, widgetId);

        // Starting the main screen is what schedules the alarm read below.
        startMain();
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The expected trigger is tomorrow at 00:00:00 local time; milliseconds are not cleared,
        // so the 1000 ms delta absorbs them, e.g. a run at 15:42:10.250 expects 00:00:00.250.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime, 1000);

        // Sending the alarm's PendingIntent delivers its broadcast; idle() then runs the queued
        // refresh.
        alarm.operation.send();
        idle();
        assertEquals("시험", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, stored(idx).getNotifyId());
        // A different Bitmap object in the widget's image view is how this test sees a redraw.
        assertNotSame(before, drawn(widgets, widgetId));
        // Firing the alarm must leave another one scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // After a reboot the same refresh runs and the alarm is set again.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app(), MyReceiver.class)));
        idle();
        // The alarm set after boot must again land on the coming midnight, within the same 1000
        // ms.
        assertEquals(midnight.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 1000);
    }

    /**
     * The widget's content is a bitmap in ivMemoContent; the cast throws if its drawable is not a
     * BitmapDrawable.
     */
    private static Bitmap drawn(AppWidgetManager widgets, int widgetId) {
        ImageView content = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ivMemoContent);
        return ((BitmapDrawable) content.getDrawable()).getBitmap();
    }
}
