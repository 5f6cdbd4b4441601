/*
 * Builder collects the message and two button texts with their listeners, and create inflates the
 * layout, fills in the message and wires both buttons through bind. A button with a null listener
 * dismisses the dialog. A button with a listener only calls it with the dialog and BUTTON_POSITIVE
 * or BUTTON_NEGATIVE, so that listener must dismiss the dialog itself if it should close.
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
 * 作册的提示框：一段提示和两个按钮，按钮上的字和点后的动作由调用方给
 */
public class ChildAlbumDialog extends Dialog {

    public ChildAlbumDialog(Context context) {
        super(context);
    }

    /**
     * Its fields are read only in create, so setters may come in any order, and values set later
     * don't reach a dialog already made.
     */
    public static class Builder {
        public Context context;
        public String message;
        public String positiveText, negativeText;
        public DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * cancelable decides whether the back key can close the dialog.
         */
        public ChildAlbumDialog create(boolean cancelable) {
            final ChildAlbumDialog dialog = new ChildAlbumDialog(context);
            // The layout is inflated with no parent, so the dialog window's own settings size the
            // content.
            View view = LayoutInflater.from(context).inflate(R.layout.child_album_dialog, null);
            ((TextView) view.findViewById(R.id.message)).setText(message);
            bind(dialog, (TextView) view.findViewById(R.id.positiveButton), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (TextView) view.findViewById(R.id.negativeButton), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void bind(final ChildAlbumDialog dialog, TextView button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // A null text leaves the button blank, but it still gets its click handler.
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which lets one listener given for both buttons tell them apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
