/*
 * Home-screen widget provider that redraws D-day widgets and keeps their rows in the dday table in
 * step with widget events. Updates, the enabled broadcast and size changes all build RemoteViews
 * through MyFunction.getRemoteViews and push them to AppWidgetManager; these paths differ only in
 * where the size comes from. Deleting a widget releases its row. The Const.ACTION_CALL_ACTIVITY
 * broadcast loads the row for the given widget id and opens HistoryActivity with it.
 */
package com.project.jjan.supersimpledday.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.utils.MyFunction;

public class DdayWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass still routes the standard widget actions to onUpdate and the other
        // callbacks, so the branches below run in addition to that.
        super.onReceive(context, intent);
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // On enable, every instance of this provider is looked up and redrawn, not only the
            // one named in the intent.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            refreshWidgets(context, appWidgetManager, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // A missing id falls back to INVALID_APPWIDGET_ID, which is 0; the update then matches
            // only rows that already hold 0 and changes nothing.
            int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            updateDbDday(context, widgetId);
        } else if (Const.ACTION_CALL_ACTIVITY.equals(action)) {
            int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // NEW_TASK is needed because a receiver's context has no activity task to start into.
            Intent historyIntent = new Intent(context, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sent as the dday extra; when no row matches, the default-constructed DdayData is
            // sent.
            historyIntent.putExtra("dday", selectDday(context, widgetId));
            context.startActivity(historyIntent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Missing size options read as 0; if either one is not positive, both fall back to 72 dp.
        if (minWidth <= 0 || minHeight <= 0) {
            minWidth = 72;
            minHeight = 72;
        }
        // The options are in dp and are converted here to pixels: for example, 72 dp at density
        // 2.0 gives 144, cast to int.
        minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidth, context.getResources().getDisplayMetrics());
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight, context.getResources().getDisplayMetrics());
        RemoteViews views =  MyFunction.getRemoteViews(context, appWidgetId, minWidth, minHeight);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // point.x and point.y are passed as width and height, in the same argument order as
            // the options path.
            Point point = MyFunction.getWidgetSize(displayMetrics, appWidgetManager, id);
            RemoteViews views = MyFunction.getRemoteViews(context, id, point.x, point.y);
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    private void updateDbDday(Context context, int widgetId) {
        String sql = "update dday " +
                "  set widget_id = 0 " +
                "where widget_id = " + widgetId;
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
        // Each call opens and closes its own helper and connection.
        db.close();
    }

    private DdayData selectDday(Context context, int widgetId){
        DdayData dday = new DdayData();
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
                " where widget_id = " + widgetId;

        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // Every matching row overwrites the same object, so when several rows share the widget id,
        // the last one read wins.
        while (cursor.moveToNext()) {
            dday.setIdx(cursor.getInt(0));
            dday.setContent(cursor.getString(1));
            dday.setType(cursor.getString(2));
            dday.setRefDate(cursor.getString(3));
            dday.setWidgetId(cursor.getInt(4));
            dday.setNotifyId(cursor.getInt(5));
            dday.setFontColor(cursor.getString(6));
            dday.setFontSize(cursor.getInt(7));
            dday.setBgColor(cursor.getString(8));
            dday.setIcon(cursor.getString(9));
            dday.setOutlineColor(cursor.getString(10));
            dday.setOutlineWidth(cursor.getInt(11));
        }
        cursor.close();
        db.close();
        return dday;
    }

}
