/*
 * Covers the ad-removal purchase and the upgrade of databases left by older schema versions. The
 * purchase test picks the first options-menu item, then checks the preference flag and the edit
 * screen's ad view, before and after BillingClient.completePurchase. The upgrade test builds each
 * older table by hand with a set user_version. It lets the app's own read open and upgrade the
 * table, then checks that the row survives with defaults in the new columns.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayAndUpgradeTest {

    @Test
    public void adRemovalStaysUnpaidUntilAPurchaseGoesThrough() {
        MainActivity main = startMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The ad-removal entry is expected as the first options item.
        assertEquals("광고 제거", menu.getItem(0).getTitle().toString());
        // Selecting the item alone must not set the flag; only a completed purchase does, as the
        // next assertions show.
        main.onOptionsItemSelected(menu.getItem(0));

        assertFalse(PreferenceUtil.isAdRemove(main));
        AdView ad = openEdit(new DdayData()).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Before purchase the edit screen's ad view is visible and reads "AD".
        assertEquals("AD", ad.getText().toString());

        // Completing the "ad_remove" purchase sets the preference, and a freshly opened edit
        // screen hides the ad with GONE.
        BillingClient.completePurchase("ad_remove");
        assertTrue(PreferenceUtil.isAdRemove(main));
        assertEquals(View.GONE, openEdit(new DdayData()).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void olderDatabasesGainTheNewColumnsAndKeepTheirRows() {
        // The file the app opens as dday.db; its parent directory may not exist yet in a fresh
        // sandbox, hence mkdirs.
        File path = app().getDatabasePath("dday.db");
        path.getParentFile().mkdirs();
        // Pass 1 builds the schema without outline columns, pass 2 with them; neither table has a
        // sort column.
        for (int version = 1; version <= 2; version++) {
            // Each pass starts from an empty file, so the app upgrades from exactly that version.
            SQLiteDatabase.deleteDatabase(path);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
            // The version-2 table adds the two outline columns before closing the parenthesis;
            // version 1 closes right after icon.
            old.execSQL("create table dday (idx integer primary key autoincrement, content text, type text, date text"
                    + ", widget_id integer default 0, notify_id integer default 0, font_color text default '#ffffffff'"
                    + ", font_size int default 20, bg_color text default '#00ffffff', icon text"
                    + (version == 2 ? ", font_outline_color text default '#00ffffff', font_outline_width int default 0)" : ")"));
            old.execSQL("insert into dday (content, type, date, icon) values ('옛 기념일', 'Y', '2010-05-05', 'icon2')");
            // setVersion writes SQLite's user_version, which SQLiteOpenHelper compares with its
            // own version to decide whether to run its upgrade.
            old.setVersion(version);
            old.close();

            // Reading through the app opens the old file and runs the upgrade.
            List<DdayData> rows = MyFunction.getListDdays(app());
            assertEquals(1, rows.size());
            assertEquals("옛 기념일", rows.get(0).getContent());
            assertEquals("2010-05-05", rows.get(0).getRefDate());
            // The upgraded row gets outline color #00ffffff, outline width 0 and sort -1.
            assertEquals("#00ffffff", rows.get(0).getOutlineColor());
            assertEquals(0, rows.get(0).getOutlineWidth());
            assertEquals(-1, rows.get(0).getSort());
        }

        // The kept row, still at sort -1, can turn its notification on.
        menu(startMain(), 0, "알림 올리기");
        assertEquals(1, MyFunction.getListDdays(app()).get(0).getNotifyId());
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).size());
    }
}
