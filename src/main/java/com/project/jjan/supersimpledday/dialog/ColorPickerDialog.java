/*
 * Bottom-anchored dialog with five radio groups of colour choices; the first check in any group
 * stores that button's label as the colour and closes the dialog. The caller reads the result
 * after dismissal: isCancelled tells whether back or the cancel button closed it. getColorString
 * returns the picked colour, or the constructor's string if nothing was picked.
 */
package com.project.jjan.supersimpledday.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.project.jjan.supersimpledday.R;

public class ColorPickerDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRgColor1;
    private RadioGroup mRgColor2;
    private RadioGroup mRgColor3;
    private RadioGroup mRgColor4;
    private RadioGroup mRgColor5;
    private String mColor;

    /**
     * Becomes false after a pick and true after back or cancel. Because it starts false, a
     * dismissal by any other path reads as not cancelled and keeps the original colour.
     */
    private boolean mIsCancelled = false;

    public ColorPickerDialog(@NonNull Context context, String colorSrc) {
        super(context);
        this.mColor = colorSrc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void onBackPressed() {
        mIsCancelled = true;
        dismiss();
    }

    private void initialize() {
        // Runs before setContentView, because requestWindowFeature must be called before content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the dialog does nothing, so only a pick, back, or the cancel button can
        // close it.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_colorpicker);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);

        mRgColor1 = findViewById(R.id.rgColor1);
        mRgColor1.setOnCheckedChangeListener(this);
        mRgColor2 = findViewById(R.id.rgColor2);
        mRgColor2.setOnCheckedChangeListener(this);
        mRgColor3 = findViewById(R.id.rgColor3);
        mRgColor3.setOnCheckedChangeListener(this);
        mRgColor4 = findViewById(R.id.rgColor4);
        mRgColor4.setOnCheckedChangeListener(this);
        mRgColor5 = findViewById(R.id.rgColor5);
        mRgColor5.setOnCheckedChangeListener(this);

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Takes the label of the group's checked button as the colour. One fixed label is mapped to
     * "#00000000", an eight-digit hex value with zero alpha, so that choice comes back as hex
     * instead of text.
     */
    private String getSelectColorString(RadioGroup rg) {
        RadioButton rbColor = findViewById(rg.getCheckedRadioButtonId());
        String text = rbColor.getText().toString();
        if(text.equals("투명")) {
            text = "#00000000";
        }

        return text;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public String getColorString() {
        return mColor;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                mIsCancelled = true;
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // All five groups share this listener, so checking a button in any group ends the dialog
        // at once with that colour.
        mIsCancelled = false;
        mColor = getSelectColorString(radioGroup);
        dismiss();
    }
}
