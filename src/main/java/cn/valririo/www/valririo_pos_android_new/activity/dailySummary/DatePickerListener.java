/*
 * Date picker callback for business-date mode. The picked date is written to the activity's
 * business date text as zero-padded year-month-day (month 3 and day 7 become 03 and 07), and the
 * summary query then reruns.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;

import java.util.Locale;

import date.DateValue;

class DatePickerListener implements ValririoDatePicker.OnDatePickListener {
    final NewDailyStatementActivity activity;

    DatePickerListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDatePicked(DateValue dateValue) {
        int[] ymd = dateValue.getYearMonthDay();
        String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", ymd[0], ymd[1], ymd[2]);
        activity.binding.businessDateTv.setText(date);
        activity.querySummaries();
    }

    @Override
    public void onCancel() {

    }

}
