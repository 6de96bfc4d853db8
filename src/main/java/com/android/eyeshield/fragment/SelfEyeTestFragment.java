/*
 * Entry screen for the self-tests: a status-bar-padded layout whose two buttons open
 * EyeSightTestActivity and ColorBlindTestActivity.
 */
package com.android.eyeshield.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.eyeshield.R;
import com.android.eyeshield.activity.ColorBlindTestActivity;
import com.android.eyeshield.activity.EyeSightTestActivity;
import com.android.eyeshield.util.ScreenUtils;

/**
 * SelfEyeTestFragment
 */
public class SelfEyeTestFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without an activity the intents below could not be built, so no view is returned.
        if (getActivity() == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_self_eye_test, container, false);
        // Top padding equal to the status bar height keeps the buttons below it.
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        rootView.findViewById(R.id.eye_sight_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EyeSightTestActivity.class);
                startActivity(intent);
            }
        });
        // This button opens the colour-blindness test.
        rootView.findViewById(R.id.eye_sem_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ColorBlindTestActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

}
