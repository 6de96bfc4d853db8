/*
 * Provides a full-width popup on BasePopup whose height follows its content and which shows the
 * sign layout. Its close control dismisses it, and the caller attaches the sign button's handler
 * later through setSignClickListener.
 */
package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.eyeshield.R;

/**
 * Asks the user to watch a video to sign in; the sign button's action is set by the caller.
 */
public class SignDialog extends BasePopup {
    private View signBtn;

    public SignDialog(Context context) {
        super(context, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater mInflater) {
        View root = mInflater.inflate(R.layout.dialog_sign, null);
        // The button is kept in a field so setSignClickListener can attach the caller's handler.
        // That call therefore depends on this view having been inflated first; before that the
        // field is still null.
        signBtn = root.findViewById(R.id.sign_dialog_btn);
        root.findViewById(R.id.sign_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return root;
    }

    public void setSignClickListener(View.OnClickListener listener) {
        signBtn.setOnClickListener(listener);
    }

    /**
     * Left empty: dismissing needs no extra work for this popup.
     */
    @Override
    protected void onDismissDialog() {

    }
}
