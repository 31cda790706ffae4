/*
 * Tests the home-screen widget: configuring it through EditActivity's picker dialog, redrawing on
 * resize, taps through WidgetService or a broadcast, deletion, pinning from a row's checkbox, and
 * the vertical spacing of drawn text. Rows are saved and bound by writing widget_id directly.
 * Widgets come from the AppWidgetManager shadow, and the widget's content is read as the bitmap in
 * ivMemoContent. A redraw is detected as a different Bitmap object in that image view.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.activity.HistoryActivity;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.service.WidgetService;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.widget.DdayWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Used to create widgets, read their views and count bound ids; provider addresses broadcasts
     * to DdayWidget.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app());
    private final ComponentName provider = new ComponentName(app(), DdayWidget.class);

    @Test
    public void configuringAWidgetBindsThePickedEntryAndDrawsIt() {
        // Two rows exist but one is already bound to widget 99, so the picker shows 2 items:
        // "새로작성" at 0 and only 시험 at 1.
        bind(save("다른 위젯", "D", "2030-01-01", 0), 99);
        int idx = save("시험", "D", "2030-01-01", 1);
        int widgetId = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        Bitmap before = drawn(widgetId);

        ActivityController<EditActivity> edit = configure(widgetId);
        RecyclerView picker = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rvMemo);
        assertEquals(2, picker.getAdapter().getItemCount());
        assertEquals("새로작성", text(picker.getChildAt(0), R.id.tvContent));
        // Picking 시험 loads its content into the edit field.
        picker.getChildAt(1).performClick();
        idle();
        assertEquals("시험", text(edit.get(), R.id.etContent));
        // Saving binds the row to this widget and returns RESULT_OK carrying the widget id in
        // EXTRA_APPWIDGET_ID, as a configure screen's result must.
        edit.get().findViewById(R.id.btnSave).performClick();

        assertEquals(widgetId, stored(idx).getWidgetId());
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        assertEquals(widgetId, shadowOf(edit.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertNotSame(before, drawn(widgetId));
    }

    @Test
    public void pickingNewWritesABoundEntryAndCancelClosesWithNothingSaved() {
        int widgetId = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        ActivityController<EditActivity> edit = configure(widgetId);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCancel).performClick();
        idle();
        assertTrue(edit.get().isFinishing());
        assertEquals(0, MyFunction.getDdayCount(app()));

        // The same widget id is configured again from scratch.
        edit = configure(widgetId);
        RecyclerView picker = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rvMemo);
        // Item 0 starts a new entry with an empty content field.
        picker.getChildAt(0).performClick();
        idle();
        assertEquals("", text(edit.get(), R.id.etContent));
        type(edit.get(), "새 위젯");
        edit.get().findViewById(R.id.btnSave).performClick();
        // The new row is found by its widget id, and it is the only row stored.
        DdayData added = MyFunction.getDdayDataFromWidgetId(app(), widgetId);
        assertEquals("새 위젯", added.getContent());
        assertEquals(1, MyFunction.getDdayCount(app()));
    }

    @Test
    public void widgetRedrawsOnResizeOpensHistoryOnTapAndLetsGoOfItsEntryOnDelete() {
        int idx = save("시험", "D", "2030-01-01", 0);
        int widgetId = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        bind(idx, widgetId);

        // The min width and height are in dp; the bitmap is expected at dp times density,
        // truncated, so at density 1.5 they give 375 by 165.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();
        float density = app().getResources().getDisplayMetrics().density;
        assertEquals((int) (250 * density), drawn(widgetId).getWidth());
        assertEquals((int) (110 * density), drawn(widgetId).getHeight());

        // A tap starts WidgetService (API 26+), which opens the history of the widget's entry.
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.layoutWidget).performClick();
        Intent service = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);
        assertEquals("시험", historyEntry().getContent());
        // Before API 26 the tap is a broadcast to the widget instead, each widget with its own id.
        int other = save("다른 위젯", "D", "2031-01-01", 1);
        int otherWidget = shadowOf(widgets).createWidget(DdayWidget.class, R.layout.widget_dday);
        bind(other, otherWidget);
        // SDK_INT is forced to 25 only while the update broadcast builds the views, so the click
        // is wired as a broadcast, then restored before clicking.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId, otherWidget}));
        idle();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The second widget is clicked first and the first one after, so two widgets sharing one
        // click intent would report the same idx.
        shadowOf(widgets).getViewFor(otherWidget).findViewById(R.id.layoutWidget).performClick();
        idle();
        assertEquals(other, historyEntry().getIdx());
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.layoutWidget).performClick();
        idle();
        assertEquals(idx, historyEntry().getIdx());

        // Deleting the widget must reset the row's widget_id to 0.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        idle();
        assertEquals(0, stored(idx).getWidgetId());
    }

    @Test
    public void checkingARowsWidgetBoxPinsAWidgetBoundToThatRow() {
        int idx = save("시험", "D", "2030-01-01", 0);
        // Pin requests are reported as supported, so the checkbox can pin a widget.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        MainActivity main = startMain();

        row(main, 0).findViewById(R.id.chkWidget).performClick();
        idle();

        // Exactly one widget exists after pinning, and the row stores its id and has drawn into
        // it.
        int[] ids = widgets.getAppWidgetIds(provider);
        assertEquals(1, ids.length);
        assertEquals(ids[0], stored(idx).getWidgetId());
        assertNotNull(drawn(ids[0]));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetTextLinesGoDownInEvenSteps() {
        bind(save("AB\nCD", "D", "2030-01-01", 0), 7);
        // The remote views are applied into a plain FrameLayout to get a real ImageView whose
        // bitmap can be scanned.
        Bitmap bitmap = bitmapOf(MyFunction.getRemoteViews(app(), 7, 300, 400).apply(app(), new FrameLayout(app())).findViewById(R.id.ivMemoContent));

        // The last ink row of each band of text is its baseline: "AB", "CD", the d-day, the icon.
        List<Integer> bottoms = new ArrayList<>();
        boolean inked = false;
        // A y with ink followed by a y without ink records that y. The scan runs one step past the
        // last row, which always counts as blank, so a band touching the bottom still closes; e.g.
        // ink on y 10 to 24 records 25.
        for (int y = 0; y <= bitmap.getHeight(); y++) {
            boolean ink = false;
            // The y < height guard stops pixel reads on that extra final step.
            for (int x = 0; y < bitmap.getHeight() && x < bitmap.getWidth() && !ink; x++) {
                ink = Color.alpha(bitmap.getPixel(x, y)) != 0;
            }
            if (inked && !ink) {
                bottoms.add(y);
            }
            inked = ink;
        }
        assertEquals(4, bottoms.size());
        assertEquals(bottoms.get(1) - bottoms.get(0), bottoms.get(2) - bottoms.get(1), 1);
    }

    /**
     * The configure intent carries the widget id as a launcher would send it; setup and idle leave
     * the picker dialog showing.
     */
    private ActivityController<EditActivity> configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app(), EditActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        return edit;
    }

    private static void bind(int idx, int widgetId) {
        ContentValues values = new ContentValues();
        values.put("widget_id", widgetId);
        update(idx, values);
    }

    private Bitmap drawn(int widgetId) {
        return bitmapOf(shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ivMemoContent));
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Each call consumes the next started activity, which must be HistoryActivity, and returns the
     * entry passed in its "dday" extra.
     */
    private static DdayData historyEntry() {
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        return (DdayData) opened.getSerializableExtra("dday");
    }
}
