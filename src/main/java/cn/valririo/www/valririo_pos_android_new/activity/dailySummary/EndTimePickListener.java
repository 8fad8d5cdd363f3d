/*
 * Receives the result of the date-time picker and writes the end time into the activity's
 * endTimeTv as zero-padded text; cancelling leaves the text unchanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import java.util.Locale;

import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;
import date.DateValue;

/** Writes the picked end of the range, "yyyy-MM-dd HH:mm", into its text. */
class EndTimePickListener implements ValririoDateTimePicker.OnDateTimePickListener {
    final NewDailyStatementActivity activity;

    EndTimePickListener(NewDailyStatementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimePicked(DateValue dateValue) {
        int[] ymd = dateValue.getYearMonthDay();
        int[] hm = dateValue.getHourMinute();
        // Month, day, hour and minute pad to two digits, e.g. minute 7 becomes "07"; values are
        // printed as the picker gives them.
        activity.binding.endTimeTv.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d", ymd[0], ymd[1], ymd[2], hm[0], hm[1]));
    }

    @Override
    public void onCancel() {
    }
}
