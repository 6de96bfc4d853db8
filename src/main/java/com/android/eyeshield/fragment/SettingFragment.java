/*
 * Builds the settings screen: a row that opens the system overlay-permission page for this app, a
 * row that opens CommonProblemActivity, and a label showing the version string. The overlay row
 * exists only on API 23 and later, so it is hidden on older releases and its click handler checks
 * the version again.
 */
package com.android.eyeshield.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.eyeshield.R;
import com.android.eyeshield.activity.CommonProblemActivity;
import com.android.eyeshield.util.AppInfo;
import com.android.eyeshield.util.ScreenUtils;

/**
 * SettingFragment
 */
public class SettingFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        // Below API 23 there is no overlay-permission settings page, so the row is hidden.
        if (Build.VERSION.SDK_INT < 23) {
            rootView.findViewById(R.id.permission_eye).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.permission_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated guard so the API 23 constant is never used on an older release, even if
                // the click still arrives.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The "package:" URI points the system page at this app; the result comes back
                    // under request code 10.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, 10);
                }
            }
        });
        rootView.findViewById(R.id.eye_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        // Label text from resources followed by the app's version name.
        String version = getActivity().getResources().getString(R.string.version) +
                AppInfo.getVersionName(getActivity());
        TextView versionText = (TextView) rootView.findViewById(R.id.version_text);
        versionText.setText(version);
        return rootView;
    }

}
