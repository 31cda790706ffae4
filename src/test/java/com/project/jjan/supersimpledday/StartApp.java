/*
 * Runs a start-up walk-through under native graphics. Neither screen class is hard-coded: the
 * launcher activity is resolved from the manifest, and the edit screen is built from the component
 * in the intent the add button starts. The edit screen's result is handed back by hand with
 * receiveResult, then the main looper is drained once so the list refreshes before rows are
 * printed and the window is drawn to a PNG.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a user would (README: mvn -q test -Dtest=StartApp): the
 * launcher activity named by the manifest opens, one d-day is added through the add button and
 * the edit screen, the rows the main screen shows are printed and the screen is saved to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MAIN plus LAUNCHER, limited to the app's own package, resolves the manifest's launcher
        // entry; if there is none, launcher is null and the next line throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // Setting the class name makes the launch intent explicit before it is handed to
        // buildActivity.
        launch.setClassName(context, launcher.activityInfo.name);
        // setup() takes the activity through create, start and resume, so its views exist for
        // printRows.
        Activity main = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + launcher.activityInfo.name);
        printRows(main);

        main.findViewById(R.id.btnAdd).performClick();
        // The add button must start its screen for a result; otherwise this returns null and
        // reading .intent throws.
        Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> edit = Robolectric.buildActivity(Class.forName(editIntent.getComponent().getClassName()).asSubclass(Activity.class), editIntent).setup();
        ((EditText) edit.get().findViewById(R.id.etContent)).setText("첫 디데이");
        edit.get().findViewById(R.id.btnSave).performClick();
        // The original edit intent and the edit screen's result code and data are delivered to the
        // main screen's result callback.
        shadowOf(main).receiveResult(editIntent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        // One idle pass runs the updates posted by the result before the rows are printed again.
        ShadowLooper.idleMainLooper();
        printRows(main);

        View screen = main.getWindow().getDecorView();
        // The bitmap is sized to the decor view's laid-out size; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/main-screen.png");
    }

    private static void printRows(Activity main) {
        RecyclerView rows = main.findViewById(R.id.rvDday);
        // getChildCount counts laid-out row views, not adapter items, so rows beyond the visible
        // area are not printed.
        System.out.println(rows.getChildCount() + " rows");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row prints content, reference date, type name and d-day text, separated by " |
            // ".
            System.out.println("  " + text(row, R.id.tvContent) + " | " + text(row, R.id.tvRefDate) + " | "
                    + text(row, R.id.tvTypeName) + " | " + text(row, R.id.tvDday));
        }
    }
}
