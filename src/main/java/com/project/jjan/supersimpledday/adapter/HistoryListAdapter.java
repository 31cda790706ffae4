/*
 * Fills the history list, where each row is a "yyyy-MM-dd" date string shown with its weekday and
 * a label relative to the reference date. The label depends on the type code. For M and Y, the
 * rows are successive months or years, so the gap in list index between a row and the reference
 * entry gives the month or year count. For C, it counts days with the reference date as day 1 and
 * marks anniversaries. For any other type, it uses MyFunction's D-day text. The current month or
 * year is shown in the accent color, and D-day rows in the primary dark color. setDdayType and
 * setRefDateString only change rows when they are rebound.
 */
package com.project.jjan.supersimpledday.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.jjan.supersimpledday.Const;
import com.project.jjan.supersimpledday.R;
import com.project.jjan.supersimpledday.utils.MyFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    private String mDdayType;
    /**
     * The substring offsets below assume "yyyy-MM-dd": 0..4 is the year, 5..10 is month-day, and
     * 8..10 is the day.
     */
    private List<String> mListTodays;
    private String mRefDateString;

    public HistoryListAdapter(String type, List<String> data, String refDateString) {

        mDdayType = type;
        mListTodays = data;
        mRefDateString = refDateString;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_historylist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {

        String today = mListTodays.get(pos);

        //// 날짜 + 요일
        String strDate = today + " (" + MyFunction.getWeekDay(today) + ")";


        //// 디데이 + 색상
        String strDday;
        // Rows with no special meaning stay black.
        int color_type = Color.BLACK;


        /// 타입에 따라 비교하는 방식 다름 (달, 년, 날짜까지, 디데이)


        if (mDdayType.equals("M")) {

            /// 달로부터 날짜차이 계산
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            try {
                // If parsing fails, cal keeps the current time, and its month length is used in
                // the last-day check below.
                cal.setTime(df.parse(mRefDateString));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String referDay = mRefDateString.substring(8, 10);  //// 기준 날짜 일자

            // Builds the current month plus this row's day, which matches the row for the current
            // month when the rows share one day of the month.
            String nowReferDate = MyFunction.getNowDate().substring(0, 8) + today.substring(8, 10);
            String dateCompareDate = mRefDateString.substring(0, 8) + today.substring(8, 10);

            // If the reference day is the last day of its month, the compare string is the
            // reference date itself. Otherwise it is the reference month with the row's day, so
            // months with fewer days can still be matched.
            if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) == Integer.parseInt(referDay)) {      //// 그달의 가장 마지막 날짜를 디데이날짜로 해준다면

                String date = String.format(Locale.getDefault(), "%02d", cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                dateCompareDate = mRefDateString.substring(0, 8) + date;             //// 기준 달의 마지막 날을 디데이와 비교
            }

            // indexOf gives -1 when the string is not in the list, so the current-month checks
            // below never match then.
            int nowReferDateIndex = mListTodays.indexOf(nowReferDate);    //// 리스트에서 오늘의 인덱스

            // One list step is one month. If the reference entry is at index 4 and pos is 7, the
            // row shows "3개월 후". If the entry is not found, indexOf gives -1 and the count becomes
            // pos + 1.
            int howManyIdx = pos - mListTodays.indexOf(dateCompareDate);    //// 리스트에서 갭만큼 인덱스 차이 = 개월수 차이(달력 비교)


            // The combined case is checked first, so the current month being the reference month
            // gets the D-Month label rather than the plain current-month one.
            if (nowReferDateIndex == pos && howManyIdx == 0) {       //// 이번달이 디데이달일 경우

                strDday = "D-Month(이번달)";
                color_type = Const.COLOR_PRIMARY_DARK;
            } else if (nowReferDateIndex == pos) {     //// 이번달 일 경우

                strDday = "이번달";
                color_type = Const.COLOR_ACCENT;
            } else if (howManyIdx > 0) {

                strDday = String.format(Locale.getDefault(), "%d개월 후", howManyIdx);
            } else if (howManyIdx < 0) {

                strDday = String.format(Locale.getDefault(), "%d개월 전", howManyIdx * -1);
            } else {                 //// 디데이날 일 경우

                strDday = "D-Month";
                color_type = Const.COLOR_PRIMARY_DARK;
            }
        } else if (mDdayType.equals("Y")) {

            // Same index scheme as the monthly case, with one list step being one year: the
            // current year or the reference year combined with this row's month and day.
            String nowReferDate = MyFunction.getNowDate().substring(0, 4) + today.substring(4, 10);
            String dateCompareDate = mRefDateString.substring(0, 4) + today.substring(4, 10);

            int nowReferDateIndex = mListTodays.indexOf(nowReferDate);    //// 리스트에서 오늘의 인덱스

            int howManyIdx = pos - mListTodays.indexOf(dateCompareDate);    //// 리스트에서 갭만큼 인덱스 차이 = 년수 차이


            if (nowReferDateIndex == pos && howManyIdx == 0) {       //// 올해가 디데이해일 경우

                strDday = "D-Year(올해)";
                color_type = Const.COLOR_PRIMARY_DARK;
            } else if (nowReferDateIndex == pos) {     //// 올해 일 경우

                strDday = "올해";
                color_type = Const.COLOR_ACCENT;
            } else if (howManyIdx > 0) {

                strDday = String.format(Locale.getDefault(), "%d년 후", howManyIdx);
            } else if (howManyIdx < 0) {

                strDday = String.format(Locale.getDefault(), "%d년 전", howManyIdx * -1);
            } else {                 //// 디데이날 일 경우

                strDday = "D-Year";
                color_type = Const.COLOR_PRIMARY_DARK;
            }
        } else if (mDdayType.equals("C")) {


            // Month-day parts only; equal values mean the row falls on the reference date's
            // anniversary.
            String nowReferDate = today.substring(5, 10);
            String dateCompareDate = mRefDateString.substring(5, 10);

            /// 기준일을 1일로 센 일 수에서 1을 뺀 값
            int howManyDays = MyFunction.getDdayCount(today, mRefDateString) - 1;


            // The row is the reference date itself, counted as day 1.
            if (howManyDays == 0) {       //// 1일째인 경우

                strDday = "오늘부터 1일";
                color_type = Const.COLOR_ACCENT;
            } else if (nowReferDate.equals(dateCompareDate)) {     //// 무조건 365일당 1주년임

                // Integer division by 365. A gap of 730 days gives 2 and one of 366 days gives 1,
                // so leap days do not shift the count.
                int howMany365 = howManyDays / 365;
                strDday = howMany365 + "주년";
                color_type = Const.COLOR_PRIMARY_DARK;
            } else {

                // Adds the 1 back so the reference date counts as day 1. A gap of 99 days shows
                // "100일".
                strDday = String.format(Locale.getDefault(), "%d일", howManyDays + 1);
            }
        } else {



            // Zero means the row is the D-day itself. Both branches build the same text; only the
            // color differs.
            int days = MyFunction.getDdayDday(today, mRefDateString);
            if (days == 0) {                 //// D-Day

                strDday = MyFunction.getDdayString(mDdayType, today, mRefDateString);
                color_type = Const.COLOR_PRIMARY_DARK;
            } else {                 ///// 나머지 대부분

                strDday = MyFunction.getDdayString(mDdayType, today, mRefDateString);
            }
        }


        holder.tvDday.setText(strDday);
        // The date text below uses the same color, so a highlighted row is colored in both its
        // fields.
        holder.tvDday.setTextColor(color_type);

        holder.tvDate.setText(strDate);
        holder.tvDate.setTextColor(color_type);
    }

    @Override
    public int getItemCount() {
        return mListTodays.size();
    }


    /**
     * Does not notify; visible rows keep their old labels until they are rebound.
     */
    public void setDdayType(String type) {
        mDdayType = type;
    }

    /**
     * Same as setDdayType: rows only use the new reference date after they are rebound.
     */
    public void setRefDateString(String date) {
        mRefDateString = date;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDday;
        private TextView tvDate;


        public ViewHolder(View itemView) {
            super(itemView);

            tvDday = itemView.findViewById(R.id.tvDday);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }

}
