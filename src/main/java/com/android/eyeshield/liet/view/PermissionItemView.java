/*
 * A permission row made of an icon, a name, a hint and a state indicator, all inflated into this
 * LinearLayout. initView caches the child views. setItemInfo fills the row and resets the
 * indicator through setState, and setGoSettingListener makes the whole row clickable.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.R;

public class PermissionItemView extends LinearLayout {

    private ImageView mItemIcon;
    private TextView mItemName, mItemHint, mItemState;

    public PermissionItemView(Context context) {
        super(context);
        initView(context);
    }

    public PermissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // With this as the root, the inflated children become children of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.permission_item_view,this);
        mItemIcon = view.findViewById(R.id.permission_item_icon);
        mItemName = view.findViewById(R.id.permission_item_name);
        mItemHint = view.findViewById(R.id.permission_item_hint);
        mItemState = view.findViewById(R.id.permission_item_state);

    }

     /*  更新item的名字图标和描述
     * */
    public void setItemInfo(int iconId,String name,String hint){
        mItemIcon.setImageResource(iconId);
        mItemName.setText(name);
        mItemHint.setText(hint);
        // Each fresh fill shows the unchecked state, which is the go icon, until the caller
        // reports a checked result.
        setState(false,false);
    }

    public void setGoSettingListener(OnClickListener onClickListener) {
        // The listener is set on the whole row, not on the state indicator, so a tap anywhere on
        // the row triggers it.
        setOnClickListener(onClickListener);
    }

    /**
     * When isChecked is false the indicator always shows the go icon whatever hasPermission is. When
     * true, padding and text are cleared first so only the ok or go image shows.
     */
    public void setState(boolean isChecked,boolean hasPermission){
        if (isChecked){
            mItemState.setPadding(0, 0, 0, 0);
            mItemState.setText("");
            mItemState.setBackground(null);
            if (hasPermission){
                mItemState.setBackgroundResource(R.mipmap.permission_ok);
            }else{
                mItemState.setBackgroundResource(R.mipmap.permission_go);
            }

        }else{
            // This branch keeps whatever padding and text the indicator already had.
            mItemState.setBackgroundResource(R.mipmap.permission_go);
        }
    }
}
