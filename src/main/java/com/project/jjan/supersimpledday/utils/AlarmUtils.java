/*
 * Schedules a one-shot broadcast to MyReceiver, with action Const.ACTION_ALARM_RECEIVE, for the
 * next local midnight. A single lazily created instance is shared through getInstance. startAlram
 * picks the most precise AlarmManager call that the running Android release offers.
 */
package com.project.jjan.supersimpledday.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.receiver.MyReceiver;

import java.util.Calendar;
import java.util.Date;

public class AlarmUtils {

    /**
     * Created on the first getInstance call and shared afterwards; the class holds no other state.
     */
    private static AlarmUtils _instance;

    public static AlarmUtils getInstance() {

        if(_instance == null) {
            _instance = new AlarmUtils();
        }

        return _instance;
    }

    private static final int ONE_MINUES = 1000 * 60;
    private static final int FIVE_SECOND = 1000 * 5;



    /**
     * 다음 날 자정에 알람을 설정한다.
     */
    public void startAlram(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, MyReceiver.class);

        alarmIntent.setAction(Const.ACTION_ALARM_RECEIVE);

        // FLAG_CANCEL_CURRENT cancels a matching PendingIntent left by an earlier call, so only
        // the latest call's alarm delivers.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Example: at 23:30 on the 14th, adding a day gives 23:30 on the 15th. Zeroing hour,
        // minute and second then gives 00:00 on the 15th, thirty minutes away. Milliseconds are
        // not reset, so the trigger keeps the current millisecond part.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DAY_OF_MONTH, 1); // + 1d 처리
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // RTC uses wall-clock time and does not wake the device, so the broadcast may wait until
        // the device is next awake. The while-idle call also lets it fire during Doze.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            // SDK_INT >= 23
            alarmManager.setAndAllowWhileIdle( AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent );
        }else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            // 19 <= SDK_INT < 23
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }else{
            // SDK_INT < 19
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
