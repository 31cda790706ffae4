/*
 * Handles broadcasts. On boot or the app's alarm action it posts notifications, redraws every
 * DdayWidget, and schedules the alarm again. When a widget pin succeeds it stores the new widget
 * id on the d-day row named by "idx" and draws that widget. A missing or empty action returns at
 * once, and other actions are ignored.
 */
package com.project.jjan.supersimpledday.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.utils.AlarmUtils;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.widget.DdayWidget;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null || action.isEmpty()) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        switch (action){
            // Boot and alarm share one path, so the alarm is scheduled again after a reboot as
            // well as each time it fires.
            case Intent.ACTION_BOOT_COMPLETED:
            case Const.ACTION_ALARM_RECEIVE:
                MyFunction.showNotifications(context);

                int widgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, DdayWidget.class));
                for(int appWidgetId : widgetIds) {
                    // Id 0 is skipped, so only nonzero ids are sized and redrawn.
                    if(appWidgetId == 0){
                        continue;
                    }

                    // Each widget is measured on its own, so widgets of different sizes each get
                    // views built for their own dimensions.
                    Point size = MyFunction.getWidgetSize(context.getResources().getDisplayMetrics(), appWidgetManager, appWidgetId);

                    appWidgetManager.updateAppWidget(appWidgetId, MyFunction.getRemoteViews(context, appWidgetId, size.x, size.y));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                }

                AlarmUtils.getInstance().startAlram(context);
                break;

            case Const.ACTION_SUCCESS_PINNED_WIDGET:
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    int idx = extras.getInt("idx");
                    // Without this extra the id is -1, and a missing "idx" makes getInt return 0.
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

                    // The row is updated before the widget is drawn.
                    updateMemo(context, idx, appWidgetId);

                    Point size = MyFunction.getWidgetSize(context.getResources().getDisplayMetrics(), appWidgetManager, appWidgetId);

                    appWidgetManager.updateAppWidget(appWidgetId, MyFunction.getRemoteViews(context, appWidgetId, size.x, size.y));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Links dday row idx to widget id appWidgetId. Both ints are joined straight into the SQL; for
     * example, idx 3 with widget 42 gives "update dday set widget_id = 42 where idx = 3".
     */
    private void updateMemo(Context context, int idx, int appWidgetId) {
        String sql = "update dday" +
                     "   set widget_id = " + appWidgetId +
                     " where idx = " + idx;

        DBHelper helper = new DBHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }
}
