/*
 * A Builder gathers a message and two optional click listeners. create() inflates the dialog
 * layout into a new dialog, sets the message text and wires both buttons.
 */
package com.elneto.mibaby.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * 注册时的提示框：一段提示和“取消”“登录”两个按钮
 */
public class RegisterDialog extends Dialog {

    public RegisterDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * Public fields, so values can also be set directly and are read when create() runs.
         */
        public Context context;
        public String message;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /**
         * Listeners are captured at create(). Builder changes made afterwards do not affect a
         * dialog already created.
         */
        public RegisterDialog create() {
            final RegisterDialog dialog = new RegisterDialog(context);
            // Inflated with no parent and then handed to setContentView, which supplies the
            // dialog's window as the parent.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_register, null);
            ((TextView) view.findViewById(R.id.message)).setText(message);
            bind(dialog, view.findViewById(R.id.positiveButton), positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, view.findViewById(R.id.negativeButton), negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            return dialog;
        }

        private void bind(final RegisterDialog dialog, View button,
                          final DialogInterface.OnClickListener listener, final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // With a listener, the dialog is not dismissed automatically. The listener
                        // gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and must dismiss
                        // it itself if needed.
                        listener.onClick(dialog, which);
                    } else {
                        // With no listener, the button just closes the dialog.
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
