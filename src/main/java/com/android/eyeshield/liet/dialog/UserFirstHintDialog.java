/*
 * Shows the first-open privacy hint at 17/20 of the screen width, with cancelling turned off, so
 * it has no close path of its own and ends only through the caller's agree and disagree handlers.
 * The user_hint_xieyi and user_hint_yingsi links each open YSXYActivity with an int extra "type"
 * of 1 and 2 respectively, and leave the hint in place.
 */
package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.YSXYActivity;

/**
 * The privacy hint on first open; it closes only through agree or disagree.
 */
public class UserFirstHintDialog extends BasePopup {
    private View agreeBtn, disagreeBtn;

    public UserFirstHintDialog(Context context) {
        // For example, a 1080 px wide screen gives 1080 * 17 / 20 = 918 px.
        super(context, context.getResources().getDisplayMetrics().widthPixels * 17 / 20,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
    }

    @Override
    protected View createDialogView(final Context context, LayoutInflater mInflater) {
        View root = mInflater.inflate(R.layout.dialog_user_first_hint, null);
        agreeBtn = root.findViewById(R.id.user_hint_agree);
        disagreeBtn = root.findViewById(R.id.user_hint_disagree);
        root.findViewById(R.id.user_hint_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, YSXYActivity.class).putExtra("type", 1));
            }
        });
        root.findViewById(R.id.user_hint_yingsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, YSXYActivity.class).putExtra("type", 2));
            }
        });
        return root;
    }

    /**
     * This must follow createDialogView, which fills both button fields. The caller's handlers
     * decide everything agree and disagree do, including any dismiss.
     */
    public void setOnClickListener(View.OnClickListener agree, View.OnClickListener disagree) {
        agreeBtn.setOnClickListener(agree);
        disagreeBtn.setOnClickListener(disagree);
    }

    @Override
    protected void onDismissDialog() {

    }
}
