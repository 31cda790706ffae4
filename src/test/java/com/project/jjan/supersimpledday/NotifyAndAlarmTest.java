package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotifyAndAlarmTest {
    private final NotificationManager notifications = app().getSystemService(NotificationManager.class);

    @Test
    public void notifyPostsAnOngoingNotificationThatOpensHistoryAndCancelsIt() throws Exception {
        int idx = save("시험", "D", "2030-01-01", 0);
        MainActivity main = startMain();

        menu(main, 0, "알림 올리기");
        assertEquals(1, stored(idx).getNotifyId());
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("시험", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFunction.getDdayString("D", MyFunction.getNowDate(), "2030-01-01"), posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(((CheckBox) row(main, 0).findViewById(R.id.chkNotify)).isChecked());

        posted.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened).setup().get();
        assertEquals("시험", text(history, R.id.tvContent));

        menu(main, 0, "알림 내리기");
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(0, stored(idx).getNotifyId());

        // The row's checkbox does the same.
        row(main, 0).findViewById(R.id.chkNotify).performClick();
        assertEquals(1, stored(idx).getNotifyId());
        assertNotNull(shadowOf(notifications).getNotification(1));
        row(main, 0).findViewById(R.id.chkNotify).performClick();
        assertEquals(0, stored(idx).getNotifyId());
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void midnightAlarmRepostsNotificationsRedrawsWidgetsAndSetsTheNext() throws Exception {
        int idx = save("시험", "D", "2030-01-01", 0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int widgetId = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        ContentValues bound = new ContentValues();
        bound.put("widget_id", widgetId);
        bound.put("notify_id", 5);
        update(idx, bound);
        Bitmap before = drawn(widgets, widgetId);

        startMain();
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime, 1000);

        alarm.operation.send();
        idle();
        assertEquals("시험", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, stored(idx).getNotifyId());
        assertNotSame(before, drawn(widgets, widgetId));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // After a reboot the same refresh runs and the alarm is set again.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app(), MyReceiver.class)));
        idle();
        assertEquals(midnight.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime, 1000);
    }

    private static Bitmap drawn(AppWidgetManager widgets, int widgetId) {
        ImageView content = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ivMemoContent);
        return ((BitmapDrawable) content.getDrawable()).getBitmap();
    }
}
