/*
 * Drives EditActivity under Robolectric on rows stored with the Screens helpers. One test works
 * every control in turn, checking the labels and the live widget preview after each, then saves
 * and reads the row back; the other gives a row a non-default look and saves it untouched,
 * expecting every field back equal. Dialogs are reached with ShadowDialog.getLatestDialog, so each
 * is read right after the click that opens it.
 */
package com.project.jjan.supersimpledday;

import static com.project.jjan.supersimpledday.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.activity.EditActivity;
import com.project.jjan.supersimpledday.data.DdayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlsChangeLabelsAndPreviewAndSaveStoresThem() {
        int idx = save("생일", "D", "2030-01-01", 0);
        EditActivity edit = openEdit(stored(idx));
        TextView preview = edit.findViewById(R.id.tvWidgetContent);

        edit.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored reference date.
        assertEquals(2030, date.getDatePicker().getYear());
        // Months are zero-based here, so this picks 5 January 2025, which the label then shows
        // with its weekday.
        date.updateDate(2025, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2025-01-05 (일)", text(edit, R.id.tvDate));

        pick(edit, R.id.tvFontColor, R.id.rgColor2, 0);
        assertEquals("#ffff0000", text(edit, R.id.tvFontColor));
        // The preview takes the picked font colour at once.
        assertEquals(Color.RED, preview.getCurrentTextColor());
        pick(edit, R.id.tvBgColor, R.id.rgColor1, 2);
        assertEquals("#00000000", text(edit, R.id.tvBgColor));
        // A #00000000 background is transparent black, whose colour int is 0.
        assertEquals(0, ((ColorDrawable) edit.findViewById(R.id.layoutWidgetPreview).getBackground()).getColor());
        // Before the outline is set, nothing in the preview passes the blue test: the text is red
        // and the background clear.
        assertEquals(0, bluePixels(preview));
        // The first button of this group is the colour later saved as #ff0000ff.
        pick(edit, R.id.tvFontOutlineColor, R.id.rgColor4, 0);
        ((SeekBar) edit.findViewById(R.id.seekFontOutlineWidth)).setProgress(3);
        assertEquals("3", text(edit, R.id.tvFontOutlineWidth));
        // Once the width is 3, the blue outline shows around the text.
        assertTrue(bluePixels(preview) > 0);

        // Cancel keeps the colour that was there.
        edit.findViewById(R.id.tvFontColor).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("#ffff0000", text(edit, R.id.tvFontColor));

        SeekBar fontSize = edit.findViewById(R.id.seekFontSize);
        fontSize.setProgress(0);
        // Progress 0 shows as size 1, while progress 34 is stored as 34 below.
        assertEquals("1", text(edit, R.id.tvFontSize));
        fontSize.setProgress(34);
        ((RadioGroup) edit.findViewById(R.id.rgType)).check(R.id.rbBaby);
        ((RecyclerView) edit.findViewById(R.id.rvIconList)).getChildAt(3).performClick();
        idle();
        edit.findViewById(R.id.btnSave).performClick();

        // Read back from storage, so these checks cover what Save wrote, not just the screen.
        DdayData saved = stored(idx);
        assertEquals("2025-01-05", saved.getRefDate());
        assertEquals("#ffff0000", saved.getFontColor());
        assertEquals("#00000000", saved.getBgColor());
        assertEquals("#ff0000ff", saved.getOutlineColor());
        assertEquals(3, saved.getOutlineWidth());
        assertEquals(34, saved.getFontSize());
        assertEquals("B", saved.getType());
        assertEquals("icon3", saved.getIcon());
    }

    @Test
    public void anUnchangedEntrySavesUnchanged() {
        int idx = save("기념일", "Y", "2015-07-20", 0);
        // Every style column is set away from its default, so a save that reset any field would
        // fail the comparison.
        ContentValues look = new ContentValues();
        look.put("font_color", "#ff00cc00");
        look.put("font_size", 25);
        look.put("bg_color", "#ff888888");
        look.put("font_outline_color", "#ff000000");
        look.put("font_outline_width", 2);
        look.put("icon", "icon5");
        update(idx, look);
        DdayData before = stored(idx);

        openEdit(before).findViewById(R.id.btnSave).performClick();

        DdayData after = stored(idx);
        assertEquals(before.getContent(), after.getContent());
        assertEquals(before.getType(), after.getType());
        assertEquals(before.getRefDate(), after.getRefDate());
        assertEquals(before.getFontColor(), after.getFontColor());
        assertEquals(before.getFontSize(), after.getFontSize());
        assertEquals(before.getBgColor(), after.getBgColor());
        assertEquals(before.getOutlineColor(), after.getOutlineColor());
        assertEquals(before.getOutlineWidth(), after.getOutlineWidth());
        assertEquals(before.getIcon(), after.getIcon());
    }

    /** Opens the colour picker from a label and checks one of its colour buttons. */
    private static void pick(EditActivity edit, int label, int group, int button) {
        edit.findViewById(label).performClick();
        RadioGroup colours = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(group);
        colours.getChildAt(button).performClick();
        idle();
    }

    /**
     * Draws the view into a bitmap and counts pixels that are visible, strongly blue and low in
     * red, so red text and a clear background count as zero.
     */
    private static int bluePixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int blue = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                blue += Color.alpha(pixel) > 0 && Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? 1 : 0;
            }
        }
        return blue;
    }
}
