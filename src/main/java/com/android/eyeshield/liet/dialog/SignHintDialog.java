/*
 * Shows the sign reminder popup at four fifths of the screen width. Its go button starts
 * SignActivity and then dismisses the popup. Its cancel button only dismisses.
 */
package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.SignActivity;

/**
 * The daily reminder to sign in; its button opens the sign screen.
 */
public class SignHintDialog extends BasePopup {

    public SignHintDialog(Context context) {
        // The width is computed once from the display at construction. For example, a 1080 px wide
        // screen gives 1080 * 4 / 5 = 864 px. Multiplying before dividing keeps the integer result
        // exact.
        super(context, context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createDialogView(final Context context, LayoutInflater mInflater) {
        View root = mInflater.inflate(R.layout.dialog_sign_hint, null);
        root.findViewById(R.id.sign_hint_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final context parameter is captured by the anonymous listener. The activity
                // is started before the dismiss call.
                context.startActivity(new Intent(context, SignActivity.class));
                dismissDialog();
            }
        });
        root.findViewById(R.id.sign_hint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return root;
    }

    @Override
    protected void onDismissDialog() {

    }
}
