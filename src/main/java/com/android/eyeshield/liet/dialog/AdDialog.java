/*
 * Shows a full-width popup, sized to its content's height, whose inflated layout holds a frame
 * that callers fill with an ad view.
 */
package com.android.eyeshield.liet.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.eyeshield.R;

public class AdDialog extends BasePopup {
    private View root;

    public AdDialog(Context context) {
        super(context,WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater mInflater) {
        root = mInflater.inflate(R.layout.dialog_ad, null);
        return root;
    }

    /**
     * Needs root from createDialogView, or root is null; each call appends another child to the
     * ad_area frame.
     */
    public void addAdView(View view){
        FrameLayout frameLayout=root.findViewById(R.id.ad_area);
        frameLayout.addView(view);
    }

    @Override
    protected void onDismissDialog() {

    }
}
