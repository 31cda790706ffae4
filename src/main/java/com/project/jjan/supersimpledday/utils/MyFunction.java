/*
 * Static helpers for a D-day app that read and write rows of the dday table through DBHelper, turn
 * a row's reference date into a display string, and push that string to home-screen widgets,
 * ongoing notifications and image views. Widget drawing runs refreshWidgets, then getWidgetSize,
 * then getRemoteViews, which loads the row by widget id, builds its text with getDdayString and
 * paints it with the row's colours and icon onto a bitmap. showNotifications reloads all rows in
 * sort order, posts one notification per row whose notify_id is nonzero and writes the
 * position-based id back with updateDb. Each database helper opens its own DBHelper and closes the
 * database before returning, so no connection is kept between calls.
 */
package com.project.jjan.supersimpledday.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.service.WidgetService;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.widget.DdayWidget;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has no fields; every method is static and works only from its arguments, the database and the
 * system services it looks up.
 */
public class MyFunction {
    /**
     * Writes a debug entry under Const.TAG; method names live apart from type names in Java, so
     * Log.d inside this class still resolves to android.util.Log.
     */
    public static void Log(String content) {
        Log.d(Const.TAG, content);
    }

    // Toast 메세지 보이기 함수
    public static void showToast(Context ctx, String message) {

        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        // A text toast has no view to style when the app targets API 30+ (and under Robolectric).
        if (toast.getView() != null) {
            toast.getView().setBackgroundColor(Color.TRANSPARENT);
            // The message view is found by the framework id inside the default toast layout; the
            // outer view is made transparent so only this TextView's selector background shows.
            TextView text = toast.getView().findViewById(android.R.id.message);
            text.setBackgroundResource(R.drawable.selector_toast_background);
            text.setTextColor(Color.WHITE);
            text.setTypeface(null, Typeface.NORMAL);
            text.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    // ImageView에 File 적용
    public static void setImageViewForFile(Context ctx, String strFile, ImageView iv) {
        // Both Glide caches are bypassed, so a file rewritten under the same path is decoded again
        // rather than served from a cached copy.
        Glide.with(ctx)
                .load(new File(strFile))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                )
                .into(iv);
    }

    // ImageView에 File 적용 (크기 설정)
    public static void setImageViewForFile(Context ctx, String strFile, ImageView iv, int width, int height) {
        // Same loading as the overload above, but override makes Glide decode for width × height
        // pixels instead of the view's measured size.
        Glide.with(ctx)
                .load(new File(strFile))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .override(width, height)
                )
                .into(iv);
    }

    // ImageView에 Url이미지 적용
    public static void setImageViewForUrl(Context ctx, String url, ImageView iv, boolean isCache) {
        // isCache true keeps the image in the disk cache (ALL: source and transformed) and in
        // memory; false skips both, so every call fetches the URL again.
        Glide.with(ctx)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(isCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                        .skipMemoryCache(!isCache)
                )
                .into(iv);
    }

    // ImageView에 Resource 이미지를 리소스이름으로 적용
    public static void setImageViewForResourceId(Context ctx, String resourceName, ImageView iv) {
        // Null or empty names return without touching iv, so the view keeps whatever it showed
        // before.
        if (resourceName == null || resourceName.isEmpty()) return;

        // getIdentifier searches only the app's drawables and yields 0 when no resource has this
        // name, which ends the call below.
        int resID = ctx.getResources().getIdentifier(resourceName, "drawable", ctx.getPackageName());
        if (resID == 0) return;

        // AUTOMATIC lets Glide choose disk caching for a local resource, while the memory cache is
        // still skipped.
        Glide.with(ctx)
                .load(resID)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                )
                .into(iv);
    }

    /**
     * Same lookup and caching as setImageViewForResourceId, but dontTransform stops Glide from
     * applying the view's scale transformation, so the drawable is set at its decoded size.
     */
    public static void setImageViewForResourceIdDontTransform(Context ctx, String resourceName, ImageView iv) {
        if (resourceName == null || resourceName.isEmpty()) return;

        int resID = ctx.getResources().getIdentifier(resourceName, "drawable", ctx.getPackageName());
        if (resID == 0) return;

        Glide.with(ctx)
                .load(resID)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .dontTransform()    // 먼저 들어온 이미지가 뒷배경으로 들어감
                )
                .into(iv);
    }

    // RemoteView 에 데이터 적용
    public static RemoteViews getRemoteViews(Context ctx, int widgetId, int width, int height) {
        // Builds the widget's RemoteViews for widgetId: the D-day text and icon are painted onto a
        // width × height bitmap shown in ivMemoContent, and a click on layoutWidget fires a
        // PendingIntent that carries the widget id. width and height are pixels, as getWidgetSize
        // returns them.
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_dday);
        DdayData data = getDdayDataFromWidgetId(ctx, widgetId);

        // idx 를 전달하기 위해 Intent를 생성
        PendingIntent pIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 서비스 (foreground 가 아니면 background 라서 실행되지 않음.)
            Intent intent = new Intent(ctx, WidgetService.class);
            intent.setData(Uri.withAppendedPath(Uri.parse("dday://widget/id="), String.valueOf(widgetId)));
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same URI and refreshes
            // its contents.
            pIntent = PendingIntent.getForegroundService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // 브로드케스트
            Intent intent = new Intent(Const.ACTION_CALL_ACTIVITY);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The extras do not count when intents are compared, so the widget id is the request
            // code: each widget gets its own broadcast PendingIntent carrying its own id.
            pIntent = PendingIntent.getBroadcast(ctx, widgetId, intent, 0);
        }
        rv.setOnClickPendingIntent(R.id.layoutWidget, pIntent);

        // 배경 색
        rv.setInt(R.id.layoutWidget, "setBackgroundColor", Color.parseColor(data.getBgColor()));

        // 폰트 사이즈
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Font size is stored in sp and converted to pixels for Paint, e.g. 20 sp at density 3
        // with the default font scale gives 60 px.
        float scaledPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, data.getFontSize(), metrics);
        int pixel = (int)scaledPx;

        // ARGB_4444 keeps an alpha channel, so unpainted pixels stay transparent, at 2 bytes per
        // pixel instead of 4.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        // Canvas
        Canvas canvas = new Canvas(bitmap);

        // drawText
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        // CENTER alignment makes the x given to drawText the middle of each line, so width / 2
        // centres the text horizontally.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(pixel);

        // icon
        int resId = ctx.getResources().getIdentifier(data.getIcon(), "drawable", ctx.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), resId);
        int value = 20;
        // The icon is drawn as a 20 dp square, e.g. 60 px at density 3.
        int size = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value,
                ctx.getResources().getDisplayMetrics());
        // filter false scales by nearest-neighbour sampling; only the scaled copy is drawn, so the
        // decoded original is recycled at once.
        Bitmap iconBitmap = Bitmap.createScaledBitmap(icon, size, size, false);
        icon.recycle();

        // content (\n으로 Dday 표시)
        String nowDate = getNowDate();
        String s;
        if (!data.getContent().isEmpty()) {
            s = data.getContent() + "\n" + getDdayString(data.getType(), nowDate, data.getRefDate());
        } else {
            s = getDdayString(data.getType(), nowDate, data.getRefDate());
        }

        // One entry per line: two when content is set (content, then the D-day), one otherwise,
        // and more if the content itself holds line breaks.
        String[] arr = s.split("\n");

        // 전체 객체의 높이를 가지고 와서 시작 좌표를 찾음
        int textHeight = getTextHeight(paint, s);
        // The scaled icon is square, so its width also serves as its height.
        int iconHeight = iconBitmap.getWidth();
        // The first baseline is lifted from the centre by half a text height per extra line and by
        // half the icon, e.g. height 200, textHeight 30, two lines and a 60 px icon give 100 − 15
        // − 30 = 55.
        int y = (height / 2) - ((textHeight / 2) * (arr.length - 1)) - (iconHeight / 2);
        for (int i=0; i<arr.length; i++) {
            // 간격 띄우기
            int space = 20;
            // Each line after the first goes one text height plus the space below the one before.
            if (i > 0) {
                // With the figures above, the second baseline is 55 + 30 + 20 = 105.
                y = y + textHeight + space;
            }
            String str = arr[i];
            // Each line is centred at width / 2 on baseline y, with the row's font and outline
            // settings.
            drawTextBitmap(canvas, paint, width / 2, y, data.getFontColor(), data.getOutlineColor(), data.getOutlineWidth(), str);
        }

        // The icon's top edge sits half a text height below the last baseline, e.g. top 105 + 15 =
        // 120 and x (width − 60) / 2.
        drawIconBitmap(canvas, paint, (width - iconHeight) / 2, y + (textHeight / 2), iconBitmap);

        // bitmap itself is not recycled because setImageViewBitmap keeps it in the RemoteViews.
        iconBitmap.recycle();
        rv.setImageViewBitmap(R.id.ivMemoContent, bitmap);
        return rv;
    }

    /**
     * Returns the height of the tightest box around the glyphs of str at p's current size, so
     * setTextSize must run first; a string measured with a newline is taken as one run.
     */
    private static int getTextHeight(Paint p, String str) {
        Rect bounds = new Rect();
        p.getTextBounds(str, 0, str.length(), bounds);
        return bounds.height();
    }

    /**
     * The stroke pass comes first and the fill is drawn over it at the same baseline, so the fill
     * covers the inner half of the outline and only the outer part shows. Colours are strings
     * accepted by Color.parseColor, such as #RRGGBB; other text throws IllegalArgumentException.
     */
    private static void drawTextBitmap(Canvas canvas, Paint p, int x, int y, String fontColor, String fontOutlineColor, int fontOutlineWidth, String str) {
        // 외곽선 두께가 있으면 외곽선을 먼저 그림
        if (fontOutlineWidth > 0) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.parseColor(fontOutlineColor));
            p.setStrokeWidth(fontOutlineWidth);
            canvas.drawText(str, x, y, p);
        }
        // p is reused for the next lines and the icon, so style and colour are reset to fill on
        // every call; the stroke width left from the outline pass has no effect on FILL.
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.parseColor(fontColor));
        canvas.drawText(str, x, y, p);
    }

    /**
     * Draws the bitmap with its top-left corner at (x, y); the paint's alpha, left from the last
     * font colour, also applies to the icon.
     */
    private static void drawIconBitmap(Canvas canvas, Paint p, int x, int y, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, x, y, p);
    }

    /**
     * Builds the same layout for row idx without painting a bitmap: text, colour and size go
     * straight to tvContent and the icon to ivIcon, with no click intent and no outline.
     */
    public static RemoteViews getPreviewRemoteViews(Context ctx, int idx) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_dday);
        DdayData data = getDdayDataFromIdx(ctx, idx);
        int resId = ctx.getResources().getIdentifier(data.getIcon(), "drawable", ctx.getPackageName());

        // content (\n으로 Dday 표시)
        String nowDate = getNowDate();
        String beforeContent;
        if (!data.getContent().isEmpty()) {
            beforeContent = data.getContent() + "\n" + getDdayString(data.getType(), nowDate, data.getRefDate());
        } else {
            beforeContent = getDdayString(data.getType(), nowDate, data.getRefDate());
        }
        rv.setInt(R.id.layoutWidget, "setBackgroundColor", Color.parseColor(data.getBgColor()));
        rv.setTextColor(R.id.tvContent, Color.parseColor(data.getFontColor()));
        // Unlike the bitmap path, the sp value is passed with its unit and the widget host does
        // the scaling.
        rv.setTextViewTextSize(R.id.tvContent, TypedValue.COMPLEX_UNIT_SP, data.getFontSize());
        rv.setTextViewText(R.id.tvContent, beforeContent);
        rv.setImageViewResource(R.id.ivIcon, resId);
        return rv;
    }

    /**
     * Fills a new DdayData from the row whose idx matches; with no match the object keeps
     * DdayData's defaults, and if several rows matched, the last one read wins because the loop
     * overwrites the same object.
     */
    public static DdayData getDdayDataFromIdx(Context ctx, int idx) {
        DdayData data = new DdayData();

        String query;

        query = "select idx     " +
                ", content     " +
                ", type     " +
                ", date     " +
                ", widget_id     " +
                ", notify_id     " +
                ", font_color     " +
                ", font_size     " +
                ", bg_color     " +
                ", icon     " +
                ", font_outline_color     " +
                ", font_outline_width     " +
                ", sort  " +
                "from dday where idx = " + idx;

        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Columns are read by position, so the setters must follow the select list: idx at 0
            // through sort at 12, the last read without incrementing.
            int col = 0;
            data.setIdx(cursor.getInt(col++));
            data.setContent(cursor.getString(col++));
            data.setType(cursor.getString(col++));
            data.setRefDate(cursor.getString(col++));
            data.setWidgetId(cursor.getInt(col++));
            data.setNotifyId(cursor.getInt(col++));
            data.setFontColor(cursor.getString(col++));
            data.setFontSize(cursor.getInt(col++));
            data.setBgColor(cursor.getString(col++));
            data.setIcon(cursor.getString(col++));
            data.setOutlineColor(cursor.getString(col++));
            data.setOutlineWidth(cursor.getInt(col++));
            data.setSort(cursor.getInt(col));
        }

        cursor.close();
        db.close();
        return data;
    }

    /**
     * Same mapping as getDdayDataFromIdx but selected by widget_id, so a widget bound to no row
     * yields the default DdayData.
     */
    public static DdayData getDdayDataFromWidgetId(Context ctx, int widgetId) {
        DdayData data = new DdayData();

        String query;

        query = "select idx     " +
                ", content     " +
                ", type     " +
                ", date     " +
                ", widget_id     " +
                ", notify_id     " +
                ", font_color     " +
                ", font_size     " +
                ", bg_color     " +
                ", icon     " +
                ", font_outline_color     " +
                ", font_outline_width     " +
                ", sort  " +
                "from dday where widget_id = " + widgetId;

        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            int col = 0;
            data.setIdx(cursor.getInt(col++));
            data.setContent(cursor.getString(col++));
            data.setType(cursor.getString(col++));
            data.setRefDate(cursor.getString(col++));
            data.setWidgetId(cursor.getInt(col++));
            data.setNotifyId(cursor.getInt(col++));
            data.setFontColor(cursor.getString(col++));
            data.setFontSize(cursor.getInt(col++));
            data.setBgColor(cursor.getString(col++));
            data.setIcon(cursor.getString(col++));
            data.setOutlineColor(cursor.getString(col++));
            data.setOutlineWidth(cursor.getInt(col++));
            data.setSort(cursor.getInt(col));
        }

        cursor.close();
        db.close();
        return data;
    }

    /**
     * Returns the number of rows in dday; count(*) without grouping yields exactly one row, so the
     * loop body runs once.
     */
    public static int getDdayCount(Context ctx) {
        int count = 0;
        String query;

        query = "select count( * )  " +
                "from dday";
        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            int col = 0;
            count = cursor.getInt(col);
        }

        cursor.close();
        db.close();
        return count;
    }

    /**
     * Posts or replaces the ongoing notification nId: the title is the row's content, the text is
     * today's D-day string, and a tap opens HistoryActivity with the row. Posting again under the
     * same nId updates it in place.
     */
    public static void showNotification(Context ctx, DdayData data, int nId) {
        NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 26 버전 이상
            String id = "dday";
            String name = "dday_channel";

            // Creating a channel whose id already exists is permitted, so this runs on every post.
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);

            // 채널 정보 설정
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // From Android 8 on, the channel's settings rather than the builder's decide how a
            // notification alerts, so sound and vibration are turned off here.
            channel.setSound(null, null);
            channel.enableVibration(false);

            // 채널을 NotificationManager에 등록
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(ctx, channel.getId());
        } else {
            // 26 버전 미만
            builder = new Notification.Builder(ctx);
            builder.setSound(null);
            builder.setVibrate(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The font colour becomes the notification's accent colour; setColor needs API 21.
            builder.setColor(Color.parseColor(data.getFontColor()));
        }

        int resId = ctx.getResources().getIdentifier(data.getIcon(), "drawable", ctx.getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resId);

        // icon0 uses the launcher icon in the status bar, while the large icon is still decoded
        // from the icon0 drawable.
        if (data.getIcon().equals("icon0")) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(resId);
        }

        builder.setLargeIcon(bm);
        // The user cannot swipe it away or clear it with a tap; it disappears through cancel calls
        // such as hideNotification or the cancelAll in showNotifications.
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        builder.setContentTitle(data.getContent());
        builder.setContentText(getDdayString(data.getType(), getNowDate(), data.getRefDate()));

        Intent intent = new Intent(ctx, HistoryActivity.class);
        intent.putExtra("dday", data);
        // The row's idx is the request code, so each row keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest DdayData extra.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, data.getIdx(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        manager.notify(nId, builder.build());
    }

    /**
     * Cancels whatever is posted under nId; an id with nothing posted is ignored.
     */
    public static void hideNotification(Context ctx, int nId) {
        NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(nId);
    }

    public static void showNotifications(Context ctx) {
        List<DdayData> list = getListDdays(ctx);
        // The app's notifications are cleared first, so a row that moved or was deleted leaves
        // none behind. Rows are in sort order and each gets nId = position + 1, so ids always
        // start at 1 and 0 can mean "no notification"; rows with notify_id 0 are skipped.
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The loop runs from the last row to the first, so the first row is posted last. With
        // three rows where the middle one has notify_id 0, row 3 gets id 3, row 1 gets id 1, and
        // id 2 stays unused.
        for (int i = list.size() - 1; i >= 0; i--) {
            DdayData data = list.get(i);
            if (data.getNotifyId() != 0) {
                int nId = i + 1;
                showNotification(ctx, data, nId);
                // The stored notify_id is moved to the new position-based id, the one a later
                // hide reads back from the database.
                updateDb(ctx, data.getIdx(), nId);
            }
        }
    }

    /**
     * Redraws every placed DdayWidget: for each id it reads the host's size options, converts them
     * to pixels and sends freshly painted RemoteViews. With no widgets placed the array is empty
     * and nothing happens.
     */
    public static void refreshWidgets(Context ctx) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, DdayWidget.class));
        for(int appWidgetId : appWidgetIds) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            Point point = getWidgetSize(metrics, appWidgetManager, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, getRemoteViews(ctx, appWidgetId, point.x, point.y));
        }
    }

    // DB를 모두 읽어서 List<DdayData> 형태로 리턴
    public static List<DdayData> getListDdays(Context ctx) {
        // Reads all rows by ascending sort; an empty table gives an empty list, never null.
        List<DdayData> list = new ArrayList<>();
        String query;

        query = "select idx     " +
                ", content     " +
                ", type     " +
                ", date     " +
                ", widget_id     " +
                ", notify_id     " +
                ", font_color     " +
                ", font_size     " +
                ", bg_color     " +
                ", icon     " +
                ", font_outline_color     " +
                ", font_outline_width     " +
                ", sort  " +
                "from dday order by sort";
        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Each row gets a new DdayData, so list entries are separate objects, unlike the
            // single-object loaders above.
            DdayData data = new DdayData();
            int col = 0;
            data.setIdx(cursor.getInt(col++));
            data.setContent(cursor.getString(col++));
            data.setType(cursor.getString(col++));
            data.setRefDate(cursor.getString(col++));
            data.setWidgetId(cursor.getInt(col++));
            data.setNotifyId(cursor.getInt(col++));
            data.setFontColor(cursor.getString(col++));
            data.setFontSize(cursor.getInt(col++));
            data.setBgColor(cursor.getString(col++));
            data.setIcon(cursor.getString(col++));
            data.setOutlineColor(cursor.getString(col++));
            data.setOutlineWidth(cursor.getInt(col++));
            data.setSort(cursor.getInt(col));
            list.add(data);
        }

        cursor.close();
        db.close();
        return list;
    }

    // 오늘 날짜를 yyyy-MM-dd 형태로 반환
    public static String getNowDate() {
        // Formats the current instant in the default time zone, so the date rolls over at local
        // midnight; every caller in this class passes it as nowDate.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdfNow.format(date);
    }

    /**
     * Parses a yyyy-MM-dd string and returns the one-letter Korean weekday name for Calendar's 1
     * (Sunday) to 7 (Saturday); an unparsable string is returned unchanged.
     */
    public static String getWeekDay(String strDate) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            cal.setTime(sdfNow.parse(strDate));

        } catch (ParseException e) {
            e.printStackTrace();
            return strDate;
        }

        int num = cal.get(Calendar.DAY_OF_WEEK);
        switch (num) {
            case 1:
                return "일";

            case 2:
                return "월";

            case 3:
                return "화";

            case 4:
                return "수";

            case 5:
                return "목";

            case 6:
                return "금";

            case 7:
                return "토";

            default:
                return strDate;
        }
    }

    // 오늘(nowDate (비교) refDate) 타입을 구해옴
    public static String getDdayString(String type, String nowDate, String refDate) {
        // Dispatches on the type code: M, Y, C and B choose the monthly, yearly, count and baby
        // formats, and any other code falls back to the plain day difference. type must not be
        // null, since equals is called on it.
        if (type.equals("M")) {
            // 개월
            return MyFunction.getMonthFormat(MyFunction.getDdayMonth(nowDate, refDate));
        } else if (type.equals("Y")) {
            // 연
            return MyFunction.getYearFormat(MyFunction.getDdayYear(nowDate, refDate));
        } else if (type.equals("C")) {
            // 횟수
            return MyFunction.getCountFormat(MyFunction.getDdayCount(nowDate, refDate), nowDate, refDate);
        } else if (type.equals("B")) {
            // 아기
            return MyFunction.getBabyFormat(nowDate, refDate);
        } else {
            // 나머지
            return MyFunction.getDdayFormat(MyFunction.getDdayDday(nowDate, refDate));
        }
    }

    // 월차 구하기 (분, 초, 밀리초 모두 0으로 셋팅하여 리턴, 값 리턴 오류시 0을 반환)
    public static int getDdayMonth(String nowDate, String refDate) {
        // Gives today minus the next date in this or the following month that falls on the
        // reference day of month, so parsable dates yield zero on the anniversary and a negative
        // count before it; reference day 15 and today the 10th give −5.
        int dDay = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dRefDate;
        Date dNowDate;
        try {
            dRefDate = sdf.parse(refDate);
            dNowDate = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return dDay;
        }

        // Calendar로 dNowDate의 년, 월을 구해와서 next에 set.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dNowDate);
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH);

        // refDate의 일을 구해와서 now 년도, 월로 다음 기념일 날짜 구해옴
        cal.setTime(dRefDate);
        int nextDay = cal.get(Calendar.DATE);

        // 31일 대응
        if (nextDay == 31) {
            cal.setTime(dNowDate);
            nextDay = cal.getActualMaximum(Calendar.DATE);
        } else if (nowMonth == Calendar.FEBRUARY && nextDay > 28) {
            nextDay = 28;
        }

        // cal still holds midnight from the parsed date, so only year, month and day change here.
        cal.set(nowYear, nowMonth, nextDay);
        Date dNextDate = cal.getTime();

        // 이번 달 기념일이 지났으면 다음 달로
        if (dNextDate.before(dNowDate)) {
            // The target moves to next month, so day 30 past in January becomes February 28;
            // December plus one rolls into January of the next year because Calendar is lenient.
            if (nowMonth + 1 == Calendar.FEBRUARY && nextDay > 28) {
                nextDay = 28;
            }
            cal.set(nowYear, nowMonth + 1, nextDay);
            dNextDate = cal.getTime();
        }

        long diff = dNowDate.getTime() - dNextDate.getTime();

        // Integer division truncates toward zero, turning the millisecond difference into whole
        // days.
        long diffDay = diff / 1000 / 60 / 60 / 24;
        dDay = (int)diffDay;
        return dDay;
    }
    /**
     * Positive values print as D+n, negative ones as D-n because %d keeps the sign, and zero as
     * D-Day; −5 becomes D-5.
     */
    public static String getMonthFormat(int input) {
        String fmt;
        if (input > 0) {
            fmt = "D+%d";
        } else if (input < 0) {
            fmt = "D%d";
        } else {
            fmt = "D-Day";
        }
        return String.format(Locale.getDefault(), fmt, input);
    }

    // 년차 구하기 (분, 초, 밀리초 모두 0으로 셋팅하여 리턴, 값 리턴 오류시 0을 반환)
    public static int getDdayYear(String nowDate, String refDate) {
        // The target is the reference month and day in today's year, or in the next year once it
        // has passed, so parsable dates give zero or a negative count; an anniversary 10 days
        // ahead gives −10.
        int dDay = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dRefDate;
        Date dNowDate;
        try {
            dRefDate = sdf.parse(refDate);
            dNowDate = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return dDay;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(dNowDate);
        int nowYear = cal.get(Calendar.YEAR);
        cal.setTime(dRefDate);
        int nextMonth = cal.get(Calendar.MONTH);
        int nextDay = cal.get(Calendar.DATE);

        cal.set(nowYear, nextMonth, nextDay);
        Date dNextDate = cal.getTime();

        if (dNextDate.before(dNowDate)) {
            cal.set(nowYear + 1, nextMonth, nextDay);
            dNextDate = cal.getTime();
        }

        long diff = dNowDate.getTime() - dNextDate.getTime();
        long diffDay = diff / 1000 / 60 / 60 / 24;
        dDay = (int)diffDay;
        return dDay;
    }
    /**
     * Same mapping as getMonthFormat, e.g. 3 prints D+3.
     */
    public static String getYearFormat(int input) {
        String fmt;
        if (input > 0) {
            fmt = "D+%d";
        } else if (input < 0) {
            fmt = "D%d";
        } else {
            fmt = "D-Day";
        }
        return String.format(Locale.getDefault(), fmt, input);
    }

    // 횟수 구하기 (분, 초, 밀리초 모두 0으로 셋팅하여 리턴, 값 리턴 오류시 0을 반환)
    public static int getDdayCount(String nowDate, String refDate) {
        // Counts days inclusively: the reference date itself is day 1 and the next day is 2; a
        // future reference date gives zero or less.
        int dDay = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dRefDate;
        Date dNowDate;
        try {
            dRefDate = sdf.parse(refDate);
            dNowDate = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return dDay;
        }

        long diff = dNowDate.getTime() - dRefDate.getTime();
        long diffDay = diff / 1000 / 60 / 60 / 24;
        dDay = (int)diffDay + 1;
        return dDay;
    }
    /**
     * Prints the count with grouping and the suffix 일, e.g. 1,234일. Both dates must be at least
     * ten characters in yyyy-MM-dd form for substring to work.
     */
    public static String getCountFormat(int input, String nowDate, String refDate) {
        String fmt = "%,d일";

        // 기준일과 월, 일이 같으면 몇주년인지 표시; the ref date itself (day 1) shows "1일"
        if (input > 1 && nowDate.substring(5, 10).equals(refDate.substring(5, 10))) {
            // On a matching month and day, the anniversary number is count / 365: the first one,
            // reached 365 days later, has count 366 and gives 1주년.
            int base = 365;
            int year = input / base;
            return String.format(Locale.getDefault(), "%d주년", year);
        }

        return String.format(Locale.getDefault(), fmt, input);
    }

    // Dday 구하기 (분, 초, 밀리초 모두 0으로 셋팅하여 리턴, 값 리턴 오류시 0을 반환)
    public static int getDdayDday(String nowDate, String refDate) {
        // Plain signed difference today minus reference: positive after it, 0 on it and negative
        // before it, so a date three days ahead gives −3 and prints D-3.
        int dDay = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dRefDate;
        Date dNowDate;
        try {
            dRefDate = sdf.parse(refDate);
            dNowDate = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return dDay;
        }

        long diff = dNowDate.getTime() - dRefDate.getTime();
        long diffDay = diff / 1000 / 60 / 60 / 24;
        dDay = (int)diffDay;
        return dDay;
    }
    /**
     * Same mapping as getMonthFormat, e.g. 0 prints D-Day.
     */
    public static String getDdayFormat(int input) {
        String fmt;
        if (input > 0) {
            fmt = "D+%d";
        } else if (input < 0) {
            fmt = "D%d";
        } else {
            fmt = "D-Day";
        }
        return String.format(Locale.getDefault(), fmt, input);
    }

    // 아기용 차수 (분, 초, 밀리초 모두 0으로 셋팅하여 리턴, 값 리턴 오류시 "Err"를 반환)
    public static String getBabyFormat(String nowDate, String refDate) {
        // Prints whole months and inclusive days since the reference, e.g. exactly two months
        // covering 61 days gives 2개월(62일).
        int gaeWol = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dRefDate;
        Date dNowDate;
        try {
            dRefDate = sdf.parse(refDate);
            dNowDate = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "Err";
        }

        long diff = dNowDate.getTime() - dRefDate.getTime();
        long diffDay = diff / 1000 / 60 / 60 / 24;
        int dDay = (int)diffDay + 1;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // O 버전 이상
            Calendar cal = Calendar.getInstance();

            // Calendar로 period
            cal.setTime(dNowDate);
            // Calendar.MONTH is zero-based while LocalDate months start at 1, hence the + 1.
            LocalDate d1 = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            cal.setTime(dRefDate);
            LocalDate d2 = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            // Period.between counts whole calendar months, so from the 10th to the 9th of the next
            // month is 0 months.
            Period period = Period.between(d2, d1);
            gaeWol = period.getYears() * 12 + period.getMonths();
        } else {
            // O 버전 미만
            if (dDay > 365) {
                // Without java.time each full 365 days adds 12 months and the rest adds one per 30
                // days, e.g. day 400 gives 12 + 35 / 30 = 13.
                gaeWol = ((dDay / 365) * 12) + ((dDay % 365) / 30);
            } else {
                gaeWol = dDay / 30;
            }
        }

        return String.format(Locale.getDefault(), "%,d개월(%,d일)", gaeWol, dDay);
    }

    /**
     * Opens EditActivity with the row under the extra key dday; no FLAG_ACTIVITY_NEW_TASK is set,
     * so ctx is expected to be an Activity.
     */
    public static void runEditActivity(Context ctx, DdayData data) {
        // 셋팅 화면 호출
        Intent intent = new Intent(ctx, EditActivity.class);
        intent.putExtra("dday", data);
        ctx.startActivity(intent);
    }

    // 알림 아이디 갱신
    public static void updateDb(Context ctx, int idx, int nId) {
        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        String query = "update dday " +
                "set notify_id = " + nId + " " +
                "where idx = " + idx;

        db.execSQL(query);
        db.close();
    }

    // 디비에서 삭제
    public static void deleteDb(Context ctx, int idx) {
        DBHelper helper = new DBHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        String query = "delete from dday " +
                "where idx = " + idx;

        db.execSQL(query);
        db.close();
    }

    /**
     * The host's options hold minimum sizes in dp, and getInt gives 0 for an absent key, so either
     * side missing makes both 72 dp. Then 110 × 40 dp at density 2.625 becomes 288 × 105 px,
     * truncated by the int cast.
     */
    public static Point getWidgetSize(DisplayMetrics metrics, AppWidgetManager appWidgetManager, int appWidgetId) {
        // 위젯의 최소 크기(dp)를 픽셀로 변환, 값이 없으면 72dp 사용

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        if (minWidth <= 0 || minHeight <= 0) {
            minWidth = 72;
            minHeight = 72;
        }

        int width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, minWidth, metrics);
        int height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, minHeight, metrics);

        return new Point(width, height);
    }
}
