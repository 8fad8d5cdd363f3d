package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;

import java.util.Locale;

import date.DateValue;

/**
 * Business-date picker listener.
 */
class DatePickerListener implements ValririoDatePicker.OnDatePickListener {
    final NewDailyStatementActivity activity;

    DatePickerListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDatePicked(DateValue dateValue) {
        int[] p = dateValue.getYearMonthDay();
        String sp = String.format(Locale.getDefault(), "%04d-%02d-%02d", p[0], p[1], p[2]);
        activity.binding.businessDateTv.setText(sp);
        activity.querySummaries();
    }

    @Override
    public void onCancel() {

    }

}
