/*
 * A date dialog whose own positive button reads the picker and reports to one of two listeners,
 * chosen by dateType. The platform's date-set callback is given as null, so only this button
 * reports a choice. For the year-and-month mode, call myShow instead of show, because the day
 * column can only be found and hidden after the dialog is shown.
 */
package com.elneto.mibaby.albumproduct.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 选日期的对话框：dateType 2 只选年月（隐去“日”一列，确定时回调 OnNodaySetListener），
 * 其他选年月日（回调 OnDateSetListener）。月份从 0 起。
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    public interface OnNodaySetListener {
        void onNodaySet(DatePicker view, int year, int month);
    }

    public int dateType;

    /** page 和 updatePages 是调用方的当前页与是否更新各页，这里不用。 */
    public MyDatePickerDialog(Context context, final int dateType, int theme,
            final OnDateSetListener onDateSetListener, final OnNodaySetListener onNodaySetListener,
            int year, int month, int day, int page, boolean updatePages) {
        // With a null base listener, the chosen date is reported only through the button set
        // below.
        super(context, theme, null, year, month, day);
        this.dateType = dateType;
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker picker = getDatePicker();
                // Values are read from the picker at click time; a picker left on the third month
                // reports month 2.
                if (dateType == 2) {
                    onNodaySetListener.onNodaySet(picker, picker.getYear(), picker.getMonth());
                } else {
                    onDateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        // A null listener just closes the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public void myShow() {
        show();
        if (dateType == 2) {
            // Finds the day spinner by the platform's internal id name "day". If no such view is
            // found, the day column simply stays visible.
            View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
    }
}
