/*
 * A task row showing an icon, a name, a description and an action button, filled from a
 * TaskAdModel. showTaskItem picks the icon from the task id, sets the texts and then sets up the
 * button from the task state. When the button is enabled, a tap passes the stored model to the
 * caller's MasonListener.
 */
package com.android.eyeshield.liet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.liet.common.TaskAdModel;

public class TaskAdItemView  extends LinearLayout {

    private TaskAdModel mTaskAdModel;
    private View view;
    public TaskAdItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The inflated layout is attached to this row. The returned view is kept so each update
        // can look up its children.
        view = LayoutInflater.from(context).inflate(R.layout.mason_item_view,this);
    }

    public TaskAdModel getTaskAdModel() {
        return  mTaskAdModel;
    }

    public void showTaskItem(TaskAdModel taskAdModel, MasonListener masonListener) {
        // Only ids 10, 13 and 14 set an icon. Any other id keeps the icon from the layout or from
        // the previous call.
        if(taskAdModel.getTaskId() == 10) {
            ((ImageView)view.findViewById(R.id.mason_icon)).setImageResource(R.mipmap.task_icon_click);
        }else if(taskAdModel.getTaskId() == 13) {
            ((ImageView)view.findViewById(R.id.mason_icon)).setImageResource(R.mipmap.task_icon_download);
        }else if(taskAdModel.getTaskId() == 14) {
            ((ImageView)view.findViewById(R.id.mason_icon)).setImageResource(R.mipmap.task_icon_video);
        }

        // The model is stored before the listener is set, because the listener reads this field
        // when the button is tapped.
        mTaskAdModel = taskAdModel;
        ((TextView)view.findViewById(R.id.mason_name)).setText(taskAdModel.getTaskName());
        ((TextView)view.findViewById(R.id.mason_hint)).setText(taskAdModel.getDes());

        // State 1 shows a disabled button; any other value shows an active button.
        if(taskAdModel.getState()!= 1) {
            view.findViewById(R.id.btn).setBackgroundResource(R.drawable.btn);
            view.findViewById(R.id.btn).setEnabled(true);
            ((TextView) view.findViewById(R.id.btn)).setText("去完成");
            view.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This passes the model held at tap time, which is the one from the latest
                    // showTaskItem call.
                    masonListener.onClick(mTaskAdModel);
                }
            });

        } else {
            view.findViewById(R.id.btn).setBackgroundResource(R.drawable.btn_disable);
            // The disabled branch sets no new listener. Because the button is disabled, taps do
            // not reach a listener left from an earlier call.
            view.findViewById(R.id.btn).setEnabled(false);
            ((TextView) view.findViewById(R.id.btn)).setText("已领取");
        }
    }

    public interface MasonListener {
        void onClick(TaskAdModel taskAdModel);

    }
}
