package com.project.jjan.supersimpledday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that draws an outline of the stroke colour and width behind its normal text, as the
 * widget bitmap does (MyFunction.drawTextBitmap).
 */
public class OutlineTextView extends AppCompatTextView {
    private int mStrokeColor;
    private int mStrokeWidth;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        // invalidate() redraws the view with the new colour.
        invalidate();
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // getLayout() is null before the first layout pass, and a width of 0 means no outline.
        if (mStrokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            canvas.save();
            // Moves to where TextView places its text, so the outline lines up under the filled
            // text.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // This is the same paint TextView draws with. If left on STROKE, the text itself would
            // be drawn hollow.
            paint.setStyle(Paint.Style.FILL);
        }
        // TextView sets the paint back to the text colour before it draws.
        super.onDraw(canvas);
    }
}
