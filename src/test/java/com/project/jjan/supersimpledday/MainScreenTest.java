/*
 * Runs MainActivity against stored rows: launcher listing in sort order, adding, editing from the
 * long-press menu, deleting after a confirmation, and reordering by drag. Tests seed rows with
 * save, whose last argument sets the order, then compare each row with what MyFunction reads back
 * from storage.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.activity.MainActivity;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.utils.MyFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherListsSavedDdaysInSortOrder() {
        save("시험", "D", "2026-01-01", 1);
        save("기념일", "Y", "2020-05-05", 0);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The manifest must resolve the launcher intent to MainActivity.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(launch, 0).activityInfo.name);

        MainActivity main = startMain();

        assertEquals(2, rowCount(main));
        View first = row(main, 0);
        // The entry saved second comes first because its sort is lower.
        assertEquals("기념일", text(first, R.id.tvContent));
        assertEquals("2020-05-05", text(first, R.id.tvRefDate));
        assertEquals("매년", text(first, R.id.tvTypeName));
        // Computed for today, so the check holds on any run date.
        assertEquals(MyFunction.getDdayString("Y", MyFunction.getNowDate(), "2020-05-05"), text(first, R.id.tvDday));
        assertNotNull(((ImageView) first.findViewById(R.id.ivIcon)).getDrawable());
        // Seeded rows show neither widget nor notification checked.
        assertFalse(((CheckBox) first.findViewById(R.id.chkWidget)).isChecked());
        assertFalse(((CheckBox) first.findViewById(R.id.chkNotify)).isChecked());
        assertEquals("시험", text(row(main, 1), R.id.tvContent));
        // 디데이 is the type name shown for D, as 매년 is for Y.
        assertEquals("디데이", text(row(main, 1), R.id.tvTypeName));
    }

    @Test
    public void addSavesNewEntryThatALaterEditUpdates() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnAdd).performClick();
        EditActivity edit = next(main, EditActivity.class);
        // A new entry opens on today's date.
        assertTrue(text(edit, R.id.tvDate).startsWith(MyFunction.getNowDate() + " ("));
        type(edit, "여행");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("메모가 저장되었습니다", ShadowToast.getTextOfLatestToast());
        giveBack(main, edit);

        // The only stored row, so index 0.
        DdayData stored = MyFunction.getListDdays(main).get(0);
        assertEquals("여행", stored.getContent());
        assertEquals("D", stored.getType());
        assertEquals(MyFunction.getNowDate(), stored.getRefDate());
        // The style fields keep the DdayData defaults.
        assertEquals("#ffffffff", stored.getFontColor());
        assertEquals(20, stored.getFontSize());
        assertEquals("icon0", stored.getIcon());
        assertEquals("여행", text(row(main, 0), R.id.tvContent));
        // Its reference date is today, so it reads D-Day.
        assertEquals("D-Day", text(row(main, 0), R.id.tvDday));

        // The row shown is the stored one, so editing it changes that row instead of adding one.
        menu(main, 0, "수정");
        edit = next(main, EditActivity.class);
        type(edit, "여행 계획");
        edit.findViewById(R.id.btnSave).performClick();
        giveBack(main, edit);
        // Still one row, with the new text under the original idx.
        assertEquals(1, MyFunction.getDdayCount(main));
        assertEquals("여행 계획", stored(stored.getIdx()).getContent());
    }

    @Test
    public void editFromTheMenuOpensFilledInAndUpdatesTheRow() {
        save("a", "D", "2026-01-01", 0);
        int idx = save("생일", "Y", "2000-03-15", 1);
        MainActivity main = startMain();

        menu(main, 1, "수정");
        EditActivity edit = next(main, EditActivity.class);
        assertEquals("생일", text(edit, R.id.etContent));
        // 2000-03-15 was a Wednesday, 수.
        assertEquals("2000-03-15 (수)", text(edit, R.id.tvDate));
        // The type radio is set from the stored Y.
        assertEquals(R.id.rbYear, ((RadioGroup) edit.findViewById(R.id.rgType)).getCheckedRadioButtonId());
        type(edit, "엄마 생일");
        ((RadioGroup) edit.findViewById(R.id.rgType)).check(R.id.rbMonth);
        edit.findViewById(R.id.btnSave).performClick();
        giveBack(main, edit);

        assertEquals("엄마 생일", stored(idx).getContent());
        assertEquals("M", stored(idx).getType());
        // The row keeps position 1 and row 0 is left alone, since the result replaces the row at
        // the edited position.
        assertEquals("엄마 생일", text(row(main, 1), R.id.tvContent));
        assertEquals("매월", text(row(main, 1), R.id.tvTypeName));
        assertEquals("a", text(row(main, 0), R.id.tvContent));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRow() {
        save("a", "D", "2026-01-01", 0);
        save("b", "D", "2026-02-01", 1);
        MainActivity main = startMain();

        menu(main, 0, "삭제");
        // Declining leaves both storage and the list unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, MyFunction.getDdayCount(main));
        assertEquals(2, rowCount(main));

        menu(main, 0, "삭제");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the row from storage and from the list, and b moves up.
        assertEquals(1, MyFunction.getDdayCount(main));
        assertEquals(1, rowCount(main));
        assertEquals("b", text(row(main, 0), R.id.tvContent));
        assertEquals("메모가 삭제되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingTheHandleSwapsRowsAndRewritesSort() {
        save("a", "D", "2026-01-01", 0);
        save("b", "D", "2026-01-01", 1);
        save("c", "D", "2026-01-01", 2);
        MainActivity main = startMain();
        // Moves the first row down one place.
        dragDown(main, 0);

        List<DdayData> stored = MyFunction.getListDdays(main);
        assertEquals("b", stored.get(0).getContent());
        assertEquals("a", stored.get(1).getContent());
        assertEquals("c", stored.get(2).getContent());
        // Sort is rewritten to each row's new position, and the list shows the stored order.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, stored.get(i).getSort());
            assertEquals(stored.get(i).getContent(), text(row(main, i), R.id.tvContent));
        }
    }
}
