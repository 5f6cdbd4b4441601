/*
 * A dialog with three payment-type options. A click closes the dialog and passes the chosen type
 * code to the listener.
 */
package com.elneto.mibaby.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.PayCostActivity;

/**
 * 线下缴费方式的选择框：选一种方式(1 现金，2 刷卡，3 转账)交给 listener 并关闭
 */
public class PayTypeDialog extends Dialog implements View.OnClickListener {

    /**
     * Called with no null check, so it must not be null.
     */
    private final PayCostActivity.CustomDialogListener listener;

    public PayTypeDialog(Context context, String title, PayCostActivity.CustomDialogListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_pay_type);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.tvCash).setOnClickListener(this);
        findViewById(R.id.tvCard).setOnClickListener(this);
        findViewById(R.id.tvTransfer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the callback, so the listener runs with it already
        // closed.
        dismiss();
        // Only the three option views use this listener. Any id that is neither cash nor card can
        // only be the transfer view, which gives 3.
        listener.setType(id == R.id.tvCash ? 1 : id == R.id.tvCard ? 2 : 3);
    }
}
