/*
 * Edits one d-day entry (its text, date, counting type, colors, font size, outline and icon)
 * beside a live widget preview, then saves it to the dday table. If the intent carries a
 * serialized DdayData under "dday", that entry is edited. Otherwise a selection dialog picks one
 * first, which is then tied to the widget id from the intent. initialize() fills the views from
 * mDdayData and wires listeners that keep the preview and mDdayData in step. The save branch of
 * onClick rereads the views into mDdayData, inserts or updates the row, redraws the bound widget,
 * refreshes notifications when needed, and returns the result.
 */
package com.project.jjan.supersimpledday.activity;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.adapter.IconListAdapter;
import com.project.jjan.supersimpledday.data.DdayData;
import com.project.jjan.supersimpledday.dialog.ColorPickerDialog;
import com.project.jjan.supersimpledday.dialog.DdaySelectDialog;
import com.project.jjan.supersimpledday.sqlite.DBHelper;
import com.project.jjan.supersimpledday.utils.MyFunction;
import com.project.jjan.supersimpledday.utils.PreferenceUtil;
import com.project.jjan.supersimpledday.view.OutlineTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditActivity extends AppCompatActivity {

    private EditText mEtContent;
    private TextView mTvDate;
    private TextView mTvFontColor;
    private TextView mTvFontSize;
    private TextView mTvBgColor;
    private TextView mTvFontOutlineColor;
    private TextView mTvFontOutlineWidth;
    private ImageView mIvWidgetIcon;

    private OutlineTextView mTvWidgetContent;
    private LinearLayout mLayoutWidgetPreview;
    private RadioGroup mRgType;
    private SeekBar mSeekFontSize;
    private SeekBar mSeekFontOutlineWidth;

    private IconListAdapter mAdapterIconList;
    /**
     * The entry being edited. The type and date listeners write to it as the user changes them,
     * and the save branch overwrites every editable field from the views.
     */
    private DdayData mDdayData;

    private Context mContext = this;
    /**
     * Set only when the intent carries no entry; it decides whether the saved entry goes back in
     * the result intent.
     */
    private boolean mIsWidget = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Bundle extras = getIntent().getExtras();
        mDdayData = (DdayData) extras.getSerializable("dday");

        // No entry was passed, so the user must pick one before any view can be filled.
        // initialize() is deferred to the dialog's dismiss callback.
        if(mDdayData == null) {
            mIsWidget = true;
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent; the save branch then
            // skips the widget redraw.
            int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            DdaySelectDialog ddaySelectDialog = new DdaySelectDialog(this);
            ddaySelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cancelling the selection leaves nothing to edit, so the activity closes
                    // instead of initializing with a null entry.
                    if(((DdaySelectDialog) dialog).isCancelled()) {
                        finish();
                    } else {
                        mDdayData = ((DdaySelectDialog) dialog).getDdayData();
                        // The picked entry is bound to the widget that launched the screen, so
                        // saving it writes this widget_id to the row.
                        mDdayData.setWidgetId(widgetId);
                        initialize();
                    }
                }
            });
            ddaySelectDialog.show();
            // Returns early, so the ad and action-bar setup below runs only when an entry was
            // passed in.
            return;
        }

        // The banner is loaded unless the ad-removal preference is set; otherwise its view is
        // collapsed with GONE.
        if (!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        initActionBar();
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initAdmob() {
        // The completion callback is empty, and the ad request below is issued right away without
        // waiting for it.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Requires mDdayData to be non-null and every stored color to be a string Color.parseColor
     * accepts; otherwise it throws IllegalArgumentException.
     */
    private void initialize() {
        mLayoutWidgetPreview = findViewById(R.id.layoutWidgetPreview);
        mLayoutWidgetPreview.setBackgroundColor(Color.parseColor(mDdayData.getBgColor()));

        String date = mDdayData.getRefDate();
        // The label must start with the ten-character yyyy-MM-dd date. The date picker and the
        // save branch slice it back out by position, ignoring the weekday suffix appended here.
        date = date + " (" + MyFunction.getWeekDay(date) + ")";
        mTvDate = findViewById(R.id.tvDate);
        mTvDate.setText(date);

        mTvFontColor = findViewById(R.id.tvFontColor);
        mTvFontColor.setText(mDdayData.getFontColor());
        mTvFontColor.setBackgroundColor(Color.parseColor(mDdayData.getFontColor()));

        // Its text is filled by the font-size seek bar listener when setProgress is called further
        // down, not here.
        mTvFontSize = findViewById(R.id.tvFontSize);

        mTvBgColor = findViewById(R.id.tvBgColor);
        mTvBgColor.setText(mDdayData.getBgColor());
        mTvBgColor.setBackgroundColor(Color.parseColor(mDdayData.getBgColor()));

        mTvWidgetContent = findViewById(R.id.tvWidgetContent);
        mTvWidgetContent.setTextColor(Color.parseColor(mDdayData.getFontColor()));
        mTvWidgetContent.setTextSize(mDdayData.getFontSize());
        mTvWidgetContent.setStrokeColor(Color.parseColor(mDdayData.getOutlineColor()));
        mTvWidgetContent.setStrokeWidth(mDdayData.getOutlineWidth());
        // The preview shows the content on the first line and the d-day string, counted from
        // today, on the second.
        mTvWidgetContent.setText(mDdayData.getContent() + "\n" + MyFunction.getDdayString(mDdayData.getType(), MyFunction.getNowDate(), mDdayData.getRefDate()));

        mTvFontOutlineColor = findViewById(R.id.tvFontOutlineColor);
        mTvFontOutlineColor.setText(mDdayData.getOutlineColor());
        mTvFontOutlineColor.setBackgroundColor(Color.parseColor(mDdayData.getOutlineColor()));

        // Filled by the outline seek bar listener when its progress is set below.
        mTvFontOutlineWidth = findViewById(R.id.tvFontOutlineWidth);

        mEtContent = findViewById(R.id.etContent);
        mEtContent.setText(mDdayData.getContent());
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the content re-renders the preview through showPreviewText, which
                // reads the edit text directly.
                showPreviewText();
            }
        });

        mSeekFontSize = findViewById(R.id.seekFontSize);
        mSeekFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Takes focus away from the content field while the slider moves.
                mEtContent.clearFocus();

                // The label is clamped to at least 1, but the preview gets the raw value. At
                // progress 0 the label reads "1" while the preview size is 0, and save parses the
                // label, so 1 is stored.
                if(progress < 1) {
                    mTvFontSize.setText("1");
                } else {
                    mTvFontSize.setText(String.valueOf(progress));
                }

                mTvWidgetContent.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached so the callback fills the size label and the preview
        // from the stored value.
        mSeekFontSize.setProgress(mDdayData.getFontSize());

        mSeekFontOutlineWidth = findViewById(R.id.seekFontOutlineWidth);
        mSeekFontOutlineWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mEtContent.clearFocus();

                mTvFontOutlineWidth.setText(String.valueOf(progress));

                mTvWidgetContent.setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Likewise fills the outline width label and preview stroke from the stored width.
        mSeekFontOutlineWidth.setProgress(mDdayData.getOutlineWidth());

        mRgType = findViewById(R.id.rgType);
        // Type codes map to radio buttons: M month, Y year, C count, B baby. Any other value,
        // including an empty one, selects the plain D-day button.
        if (mDdayData.getType().equals("M")) {
            mRgType.check(R.id.rbMonth);
        } else if (mDdayData.getType().equals("Y")) {
            mRgType.check(R.id.rbYear);
        } else if (mDdayData.getType().equals("C")) {
            mRgType.check(R.id.rbCount);
        } else if (mDdayData.getType().equals("B")) {
            mRgType.check(R.id.rbBaby);
        } else { // 아무값도 없으면 기본 D-Day로
            mRgType.check(R.id.rbDday);
        }
        // The preview counts by the picked type, the one Save will store.
        mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the same id-to-code mapping as the save branch, so preview and stored type
                // agree; any unmatched id becomes "D".
                mDdayData.setType(checkedId == R.id.rbMonth ? "M" : checkedId == R.id.rbYear ? "Y" : checkedId == R.id.rbCount ? "C" : checkedId == R.id.rbBaby ? "B" : "D");
                showPreviewText();
            }
        });

        mIvWidgetIcon = findViewById(R.id.ivWidgetIcon);
        setIconImage(mDdayData.getIcon());

        List<String> iconList = new ArrayList<>();
        String[] iconNameArr = getResources().getStringArray(R.array.icon_name);

        for (String name : iconNameArr) {
            iconList.add(name);
        }

        mAdapterIconList = new IconListAdapter(EditActivity.this, iconList);
        // indexOf returns -1 when the stored icon name is not in the resource array, and that
        // value is passed on unchanged.
        mAdapterIconList.setLastSelectionPosition(iconList.indexOf(mDdayData.getIcon()));

        RecyclerView rvIconList = findViewById(R.id.rvIconList);
        rvIconList.setHasFixedSize(true);

        // Eight columns, each icon one span wide, so the icons fill rows of eight.
        GridLayoutManager layoutManager = new GridLayoutManager(EditActivity.this, 8);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        rvIconList.setLayoutManager(layoutManager);
        rvIconList.setAdapter(mAdapterIconList);
    }

    private void insertMemo(DdayData data) {
        // The seven string fields are bound through "?" placeholders in the order of args below.
        // Numeric fields are concatenated into the SQL text. sort takes the current d-day count,
        // read before this row exists.
        String sql = "insert into dday " +
                "       ( " +
                "           content " +
                "         , type " +
                "         , date " +
                "         , font_color " +
                "         , font_size " +
                "         , bg_color " +
                "         , widget_id " +
                "         , notify_id " +
                "         , icon " +
                "         , font_outline_color " +
                "         , font_outline_width " +
                "         , sort " +
                "       )" +
                "values " +
                "( " +
                "           ? " +
                "         , ? " +
                "         , ? " +
                "         , ? " +
                "         , " + data.getFontSize() + " " +
                "         , ? " +
                "         , " + data.getWidgetId() + " " +
                "         , " + data.getNotifyId() + " " +
                "         , ? " +
                "         , ? " +
                "         , " + data.getOutlineWidth() + " " +
                "         , " + MyFunction.getDdayCount(mContext) +
                "       )";
        // 문자열 값은 바인딩으로 전달
        Object[] args = new Object[] {
                String.valueOf(data.getContent()),
                String.valueOf(data.getType()),
                String.valueOf(data.getRefDate()),
                String.valueOf(data.getFontColor()),
                String.valueOf(data.getBgColor()),
                String.valueOf(data.getIcon()),
                String.valueOf(data.getOutlineColor())
        };

        // A helper and database are opened for this one statement and closed right after.
        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(sql, args);
        db.close();
    }

    private void updateMemo(DdayData data) {
        // Same bound string fields in the same order as insertMemo. The row is chosen by idx, and
        // sort is left unchanged.
        String sql = "update dday " +
                "   set content = ? " +
                "     , type = ? " +
                "     , date = ? " +
                "     , font_color = ? " +
                "     , font_size = " + data.getFontSize() + " " +
                "     , bg_color = ? " +
                "     , widget_id = " + data.getWidgetId() + " " +
                "     , notify_id = " + data.getNotifyId() + " " +
                "     , icon = ? " +
                "     , font_outline_color = ? " +
                "     , font_outline_width = " + data.getOutlineWidth() + " " +
                " where idx = " + data.getIdx();
        // 문자열 값은 바인딩으로 전달
        Object[] args = new Object[] {
                String.valueOf(data.getContent()),
                String.valueOf(data.getType()),
                String.valueOf(data.getRefDate()),
                String.valueOf(data.getFontColor()),
                String.valueOf(data.getBgColor()),
                String.valueOf(data.getIcon()),
                String.valueOf(data.getOutlineColor())
        };

        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(sql, args);
        db.close();
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, hence month + 1; the format pads to yyyy-MM-dd, so
            // month 0 gives "01".
            String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, dayOfMonth);
            // The preview counts from the picked date, the one Save will store.
            mDdayData.setRefDate(date);
            showPreviewText();

            date = date + " (" + MyFunction.getWeekDay(date) + ")";
            mTvDate.setText(date);
        }
    };

    private void showDatePickerDialog() {
        // Reads the current date back from the label rather than from mDdayData; the offsets
        // assume the yyyy-MM-dd prefix.
        String date = mTvDate.getText().toString();

        // The month is converted back to zero-based for the dialog by subtracting 1.
        DatePickerDialog dialog = new DatePickerDialog(this
                , dateSetListener
                , Integer.parseInt(date.substring(0, 4))        // 년
                , Integer.parseInt(date.substring(5, 7)) - 1    // 월
                , Integer.parseInt(date.substring(8, 10)));     // 일
        dialog.show();
    }

    private void showColorPickerDialog(final View target, String color) {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(EditActivity.this, color);
        colorPickerDialog.setTitle("색상 선택");
        colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A cancelled picker leaves the label, its background and the preview untouched.
                if(((ColorPickerDialog) dialog).isCancelled()) return;

                String color = ((ColorPickerDialog) dialog).getColorString();

                ((TextView) target).setText(color);
                ((TextView) target).setBackgroundColor(Color.parseColor(color));

                // The target id chooses which part of the preview the new color affects: text
                // color, background or outline.
                if(target.getId() == R.id.tvFontColor) {
                    mTvWidgetContent.setTextColor(Color.parseColor(color));
                } else if(target.getId() == R.id.tvBgColor) {
                    mLayoutWidgetPreview.setBackgroundColor(Color.parseColor(color));
                } else if(target.getId() == R.id.tvFontOutlineColor) {
                    mTvWidgetContent.setStrokeColor(Color.parseColor(color));
                }
            }
        });
        colorPickerDialog.show();
    }

    /**
     * The preview shows the typed content, then the d-day for the entry's type and date, counted
     * from today.
     */
    private void showPreviewText() {
        // Uses the live edit text rather than the stored content, with the type and date that the
        // listeners keep current in mDdayData.
        mTvWidgetContent.setText(mEtContent.getText() + "\n" + MyFunction.getDdayString(mDdayData.getType(), MyFunction.getNowDate(), mDdayData.getRefDate()));
    }

    public void setIconImage(final String name) {
        MyFunction.setImageViewForResourceId(this, name, mIvWidgetIcon);
    }

    public void onClick(View view) {
        // Dispatches on the clicked view's id; date and color labels open pickers seeded with
        // their current text.
        switch (view.getId()) {
            case R.id.tvDate:
                showDatePickerDialog();
                break;
            case R.id.tvFontColor:
                showColorPickerDialog(view, mTvFontColor.getText().toString());
                break;
            case R.id.tvBgColor:
                showColorPickerDialog(view, mTvBgColor.getText().toString());
                break;
            case R.id.tvFontOutlineColor:
                showColorPickerDialog(view, mTvFontOutlineColor.getText().toString());
                break;
            case R.id.btnSave:
                // UI상의 데이터 읽어들임
                String content = mEtContent.getText().toString();

                String type;

                if(mRgType.getCheckedRadioButtonId() == R.id.rbMonth) {
                    type = "M";
                } else if(mRgType.getCheckedRadioButtonId() == R.id.rbYear) {
                    type = "Y";
                } else if(mRgType.getCheckedRadioButtonId() == R.id.rbCount) {
                    type = "C";
                } else if(mRgType.getCheckedRadioButtonId() == R.id.rbBaby) {
                    type = "B";
                } else {
                    type = "D";
                }

                // Keeps only the first ten characters, dropping the weekday suffix added for
                // display.
                String date = mTvDate.getText().toString().substring(0, 10);
                String fontColor = mTvFontColor.getText().toString();
                // Parsed from the label, so the clamped minimum of 1 is what gets saved.
                int fontSize = Integer.parseInt(mTvFontSize.getText().toString());
                String bgColor = mTvBgColor.getText().toString();
                int widgetId = mDdayData.getWidgetId();
                int notifyId = mDdayData.getNotifyId();
                // The icon comes from the adapter's current selection, not from mDdayData.
                String iconName = mAdapterIconList.getIconName();
                String outlineColor = mTvFontOutlineColor.getText().toString();
                int outlineWidth = Integer.parseInt(mTvFontOutlineWidth.getText().toString());

                mDdayData.setContent(content);
                mDdayData.setType(type);
                mDdayData.setRefDate(date);
                mDdayData.setFontColor(fontColor);
                mDdayData.setFontSize(fontSize);
                mDdayData.setBgColor(bgColor);
                mDdayData.setWidgetId(widgetId);
                mDdayData.setIcon(iconName);
                mDdayData.setOutlineColor(outlineColor);
                mDdayData.setOutlineWidth(outlineWidth);

                // DB Insert or Update
                if (mDdayData.getIdx() == 0) {
                    insertMemo(mDdayData);
                } else {
                    updateMemo(mDdayData);
                }

                Intent intent = new Intent();

                // When a widget is bound, it is redrawn at its current size, and its id is
                // returned in the result.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                    Point point = MyFunction.getWidgetSize(getResources().getDisplayMetrics(), appWidgetManager, widgetId);
                    appWidgetManager.updateAppWidget(widgetId, MyFunction.getRemoteViews(this, widgetId, point.x, point.y));

                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                }

                // Notifications are refreshed only for entries that carry a nonzero notify id.
                if(notifyId != 0) {
                    MyFunction.showNotifications(this);
                }

                // In widget mode the caller receives only the widget id; otherwise the saved entry
                // is returned too.
                if(!mIsWidget) {
                    intent.putExtra("dday", mDdayData);
                }

                // RESULT_OK is set before finish so the calling screen sees it on return.
                setResult(RESULT_OK, intent);

                MyFunction.showToast(EditActivity.this, "메모가 저장되었습니다");

                finish();

                break;
            case R.id.btnClose:
                finish();
                break;
        }
    }
}
