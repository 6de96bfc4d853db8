/*
 * Base for the app's dialogs: wraps one untitled Dialog with a transparent background and a fixed
 * window size, filled with the view the subclass builds. The constructor calls createDialogView
 * before the subclass constructor body runs, so that method must not rely on subclass fields set
 * in the subclass constructor. Show and dismiss events go to the optional ShowCallback, and on
 * dismissal onDismissDialog runs first. showDialog and showDialogAtCenter differ only in the
 * gravity they set before showing.
 */
package com.android.eyeshield.liet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A window of the given size holding the view from createDialogView, which is built in the
 * constructor, so subclasses can reach their views before the window is shown.
 */
public abstract class BasePopup {
    protected final Context mContext;
    private final Dialog mDialog;
    private ShowCallback showCallback;

    public BasePopup(Context context, int width, int height) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs the subclass override during superclass construction; fields it assigns keep their
        // values only if they have no initializer in the subclass.
        mDialog.setContentView(createDialogView(context, LayoutInflater.from(context)));
        Window window = mDialog.getWindow();
        // A transparent window background leaves only the layout's own drawing visible behind the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showCallback != null) {
                    showCallback.onShow();
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The subclass's cleanup runs before the callback receives onDismiss.
                onDismissDialog();
                if (showCallback != null) {
                    showCallback.onDismiss();
                }
            }
        });
    }

    protected abstract View createDialogView(Context context, LayoutInflater mInflater);

    protected abstract void onDismissDialog();

    /**
     * A dialog that is not cancelable ignores the back key and taps outside it; dismissDialog
     * still closes it.
     */
    protected void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    /**
     * Shows the window at the bottom of the screen.
     */
    public void showDialog() {
        // Gravity is set on every show, so one instance can be shown at the bottom and later at
        // the center.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    public void showDialogAtCenter() {
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }

    public void dismissDialog() {
        // A dialog that is not showing is skipped, so repeated calls do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void setShowCallback(ShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    public interface ShowCallback {
        void onShow();

        void onDismiss();
    }
}
