/*
 * Hands a tap on a home-screen widget over to the history screen. On Android O and later,
 * onStartCommand reads a widget id from the starting intent's data URI and loads the matching dday
 * row through selectDday. It then enters the foreground with a notification from getNotification,
 * opens HistoryActivity with that row, and stops itself. getNotification is static and can also be
 * called from other code.
 */
package com.project.jjan.supersimpledday.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.sqlite.DBHelper;

import java.util.List;

public class WidgetService extends Service {
    /**
     * Returning null means no client can bind, so the service runs only when it is started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before O none of this runs: the service only falls through to the default start
        // handling, opening no screen and not stopping itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DdayData data = null;

            // With no URI on the intent, data stays null and HistoryActivity gets a null "dday"
            // extra. The widget id is the last path segment, so a path ending in /7 gives a final
            // segment "7", which parses to 7; a non-numeric segment makes parseInt throw.
            if(intent.getData() != null) {
                Uri uri = intent.getData();
                List<String> segments = uri.getPathSegments();
                int widget_id = Integer.parseInt(segments.get(segments.size() - 1));
                data = selectDday(this, widget_id);
            }

            // The foreground step uses id 3 and happens before the activity launch and stopSelf.
            // The notification is built with null, so it carries no dday data.
            startForeground(3, getNotification(this, null));

            runHistoryActivity(this, data);
            // The work ends once the activity is launched, so the service stops at once.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task for the new
     * screen to join.
     */
    private void runHistoryActivity(Context context,  DdayData data) {
        Intent i = new Intent(context, HistoryActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("dday", data);
        context.startActivity(i);
    }


    /**
     * A fresh DdayData is returned even when no row matches, keeping whatever its constructor set.
     * If several rows match, each pass overwrites every field, so the last row read wins.
     */
    private DdayData selectDday(Context context, int widget_id) {
        DdayData data = new DdayData();
        String sql = "select idx " +
                "    , content " +
                "    , type " +
                "    , date " +
                "    , widget_id " +
                "    , notify_id " +
                "    , font_color " +
                "    , font_size " +
                "    , bg_color " +
                "    , icon " +
                "    , font_outline_color " +
                "    , font_outline_width " +
                " from dday" +
                " where widget_id = " + widget_id;

        SQLiteDatabase database = new DBHelper(context).getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, null);

        // The indexes follow the select list, not the table's column order: bg_color is 8 and
        // font_outline_color is 10. Reordering the select list means changing these indexes too.
        while(cursor.moveToNext()) {
            data.setIdx(cursor.getInt(0));
            data.setContent(cursor.getString(1));
            data.setType(cursor.getString(2));
            data.setRefDate(cursor.getString(3));
            data.setWidgetId(cursor.getInt(4));
            data.setNotifyId(cursor.getInt(5));

            data.setFontColor(cursor.getString(6));
            data.setFontSize(cursor.getInt(7));
            data.setBgColor(cursor.getString(8));
            data.setIcon(cursor.getString(9));
            data.setOutlineColor(cursor.getString(10));
            data.setOutlineWidth(cursor.getInt(11));
        }

        // Both handles are closed after the loop, so the returned object keeps only the values
        // already read out.
        cursor.close();
        database.close();

        return data;
    }

    /**
     * On O and later a channel with id "dday" is registered first, because the builder there must
     * name a channel. Registering the same id again adds no second channel.
     */
    public static Notification getNotification(Context context, DdayData data) {
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notiBuilder = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel("dday", "dday_channel",
                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notiManager.createNotificationChannel(channel);
            notiBuilder = new Notification.Builder(context, channel.getId());
        } else {
            notiBuilder = new Notification.Builder(context);
        }
        notiBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notiBuilder.setSound(null);
        notiBuilder.setVibrate(null);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setContentTitle("초간단디데이");
        notiBuilder.setContentText("");

        // Tapping the notification opens HistoryActivity with data as the "dday" extra; data is
        // null when called from onStartCommand.
        Intent historyIntent = new Intent(context, HistoryActivity.class);
        PendingIntent historyPendingIntent;
        historyIntent.putExtra("dday", data);
        historyPendingIntent = PendingIntent.getActivity(context, 0, historyIntent, 0);
        notiBuilder.setContentIntent(historyPendingIntent);

        return notiBuilder.build();
    }
}
