/*
 * Carries one d-day's counting rule and widget look as plain fields with getters and setters, so a
 * whole entry moves between screens and storage as one object. A fresh instance is a plain d-day
 * counted from today, with opaque white text, a fully transparent background and no outline.
 */
package com.project.jjan.supersimpledday.data;

import com.project.jjan.supersimpledday.utils.MyFunction;

import java.io.Serializable;

/**
 * One row of the dday table, passed between screens as the Serializable extra "dday". A new one
 * holds the table's column defaults (see DBHelper), so it can be shown and saved as it is.
 */
public class DdayData implements Serializable {
    /**
     * 0 marks an entry not yet stored; HistoryActivity reloads the row from storage only when this
     * is non-zero.
     */
    private int idx = 0;
    private String content = "";
    /**
     * An unrecognised type code is counted and listed the same way as D.
     */
    private String type = "D";
    /**
     * Evaluated per instance, so a new entry defaults to the day it was built, in the yyyy-MM-dd
     * form HistoryActivity parses.
     */
    private String refDate = MyFunction.getNowDate();
    private int widgetId = 0;
    private int notifyId = 0;
    /**
     * Colours are #AARRGGBB strings, so the 00 alpha below makes the background and outline
     * colours invisible.
     */
    private String fontColor = "#ffffffff";
    private int fontSize = 20;
    private String bgColor = "#00ffffff";
    private String icon = "icon0";
    private String outlineColor = "#00ffffff";
    /**
     * OutlineTextView draws a stroke only for widths above 0.
     */
    private int outlineWidth = 0;
    /**
     * -1 until stored; MainActivity rereads a new entry from storage to show its real sort.
     */
    private int sort = -1;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefDate() {
        return refDate;
    }

    public void setRefDate(String refDate) {
        this.refDate = refDate;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
