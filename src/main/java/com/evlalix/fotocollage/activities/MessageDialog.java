/*
 * Shows a two-button dialog from a layout chosen by the caller; the layout must hold the title,
 * message and both button views by these ids. Texts are applied in onCreate, so the fields must be
 * set before the dialog is first shown. Resource ids left at zero keep the layout's own text.
 * Positive calls the Callback with code 0 and no message and then dismisses; negative only
 * dismisses.
 */
package com.evlalix.fotocollage.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.asterplay.photocollage.R;

public class MessageDialog extends Dialog {
    protected String message;
    protected int messageRes;
    protected Callback callback;
    protected int negativeRes;
    protected TextView negativeButton;
    protected int positiveRes;
    protected TextView positiveButton;
    protected int titleRes;
    protected TextView titleView;
    protected TextView messageView;
    protected int layoutRes;

    public interface Callback {
        void onResult(int resultCode, String message);
    }

    public MessageDialog(Context context, int layoutId) {
        super(context, R.style.CustomDialog);
        this.layoutRes = layoutId;
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    private void onPositiveClick(View view) {
        if (this.callback != null) {
            // Result code 0 is the only code this class sends, and the message is always null.
            this.callback.onResult(0, null);
        }
        dismiss();
    }

    public MessageDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(this.layoutRes);
        this.titleView = (TextView) findViewById(R.id.dialog_title_tv);
        if (this.titleRes != 0) {
            this.titleView.setText(this.titleRes);
        }
        this.messageView = (TextView) findViewById(R.id.dialog_message_tv);
        // When both are set, messageRes takes precedence over the message string; with neither
        // set, the layout's text stays.
        if (!(this.messageRes == 0 && this.message == null)) {
            if (this.messageRes != 0) {
                this.messageView.setText(this.messageRes);
            } else {
                this.messageView.setText(this.message);
            }
        }
        this.positiveButton = (TextView) findViewById(R.id.dialog_positive_bt);
        if (this.positiveRes != 0) {
            this.positiveButton.setText(this.positiveRes);
        }
        this.negativeButton = (TextView) findViewById(R.id.dialog_negtive_bt);
        if (this.negativeRes != 0) {
            this.negativeButton.setText(this.negativeRes);
        }
        this.negativeButton.setOnClickListener(view -> onNegativeClick(view));
        this.positiveButton.setOnClickListener(view -> onPositiveClick(view));
    }
}
