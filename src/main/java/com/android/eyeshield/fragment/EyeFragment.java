/*
 * Shows the screen-filter controls: a master on/off switch, five colour-mode buttons, sliders for
 * brightness and filter strength, a notification switch, and a banner ad area, all driving an
 * EyeService. onCreateView starts and binds the service, then wires the listeners. Every listener
 * returns early until onServiceConnected has set eyeService. That callback restores the saved
 * slider values, mode and filter state, and only then installs the light-switch and state
 * listeners. EyeSettings holds the live state (filter on/off, current colour, notify flag), while
 * ScreenUtils string keys persist the on/off choices. updateModeButtons and refreshLightSwitch
 * then redraw the UI from that state.
 */
package com.android.eyeshield.fragment;

import ad.sdk.callback.BannerAdListener;
import ad.sdk.banner.BannerAd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.EyeService;
import com.android.eyeshield.R;
import com.android.eyeshield.ads.AdLauncher;
import com.android.eyeshield.activity.EyeMainActivity;
import com.android.eyeshield.common.EventTracker;
import com.android.eyeshield.common.PermissionUtil;
import com.android.eyeshield.dialog.CenterDialog;
import com.android.eyeshield.dialog.ShareDialog;
import com.android.eyeshield.config.EyeSettings;
import com.android.eyeshield.util.NotificationSettings;
import com.android.eyeshield.util.NotificationUtil;
import com.android.eyeshield.util.ScreenUtils;
import com.android.eyeshield.sunday_alarm.ShareTextBuilder;
import com.android.eyeshield.sunday_alarm.UseTimeActivity;
import com.android.eyeshield.view.ImageWithText;
import com.android.eyeshield.view.SwitchButton;

public class EyeFragment extends Fragment {


    /**
     * The five mode buttons are bound in setupModeButtons; updateModeButtons swaps each one's icon
     * between its normal and pressed image.
     */
    private ImageWithText blueButton;
    private ImageWithText outButton;
    private ImageWithText sleepButton;
    private ImageWithText nightButton;
    private ImageWithText gameButton;
    private SwitchButton switchButton;
    private SeekBar lightSeekBar;
    private SwitchButton notifySwitch;
    private TextView systemLightText;
    private SeekBar eyeLightSeekBar;
    private TextView eyeProgressText;
    private View rootView;
    /**
     * Null until onServiceConnected runs; every handler that uses it checks for null first, so
     * input before binding does nothing.
     */
    private EyeService eyeService;
    private CenterDialog centerDialog;
    private ShareDialog shareDialog;
    private BannerAd adBanner;
    private EyeSettings eyeSettings;

    private void setupLightSwitch() {
        // The isChecked argument is ignored: the action comes from EyeSettings' own filter state.
        // The switch acts as a toggle even if its visual state and the service disagree.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(eyeService==null){
                    return;
                }
                // Turning off always succeeds and clears all mode icons. Turning on needs
                // openFilter to return true, so on failure neither the icons nor the saved "on"
                // flag change.
                if(eyeSettings.isEyeProtectOn()){
                    eyeService.closeFilter();
                    updateModeButtons(true);
                    ScreenUtils.putString(getActivity(),"IS_OPEN_EYE_PROTECT","off");
                }else{
                    // Reopens the filter with the last selected colour rather than a fixed
                    // default.
                    if(eyeService.openFilter(eyeSettings.getCurrentColor())){
                        updateModeButtons(false);
                        ScreenUtils.putString(getActivity(),"IS_OPEN_EYE_PROTECT","on");
                    }

                }


            }
        });

    }

    /**
     * Bound to the main looper, so the ad callbacks and view changes below run on the UI thread
     * whatever thread sends the message. AdLauncher.start is given this handler in onCreateView.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // message 5 triggers loading the banner ad
                case 5:
                    // The fragment may already be detached when the message arrives; without an
                    // activity there is no context to load the ad into.
                    if(getActivity()==null){
                        return;
                    }
                    adBanner = new BannerAd();
                    adBanner.init("","","YOUR_APP_ID","YOUR_AD_ID");
                    adBanner.load(getActivity(), new BannerAdListener() {
                        @Override
                        public void onAdLoaded(View content) {
                            super.onAdLoaded(content);


                            LinearLayout bannerArea = (LinearLayout) rootView.findViewById(R.id.banner_area);
                            bannerArea.setVisibility(View.VISIBLE);
                            // Adds the ad view only to an empty container, so a second successful
                            // load does not stack a duplicate banner.
                            if (bannerArea.getChildCount() == 0) {
                                bannerArea.addView(content);
                            }
                        }

                        @Override
                        public void onAdFailed(String error) {
                            super.onAdFailed(error);
                            // Reports the failure by posting message 7 back to this same handler.
                            handler.sendEmptyMessage(7);
                        }
                    });


                    break;
            }
        }
    };

    /**
     * Keeps the master switch in step when the service starts or stops the filter on its own, for
     * example from its notification.
     */
    private EyeService.StateListener serviceCallback = new EyeService.StateListener() {
        @Override
        public void onStateChanged(boolean started) {
            refreshLightSwitch();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service in this process, which the explicit EyeService
            // intent in onCreateView ensures.
            EyeService.LocalBinder binder = (EyeService.LocalBinder)service;
            eyeService = binder.getService();
            // attach and syncState run before any other call, so the service state is current
            // before the UI reads it below.
            eyeService.attach();

            eyeService.syncState();

            // Gives the hosting activity the same service instance; the cast assumes the host is
            // always EyeMainActivity.
            if (getActivity() != null) {
                ((EyeMainActivity) getActivity()).setEyeService(eyeService);
            }

            // Brightness uses a ceiling of 1f and the eye filter 0.8f, matching the factors the
            // slider listeners use, so a restored value equals what the user last set.
            int progress = eyeSettings.getLightProgress();
            lightSeekBar.setProgress(progress);
            // setProgress from code reports fromUser as false, which the slider listener ignores,
            // so the service value is pushed here directly.
            eyeService.setBrightness(eyeSettings.progressToAlpha(progress, 1f));
            updateProgressText(systemLightText, lightSeekBar);

            int eyeProgress = eyeSettings.getEyeLightProgress();
            eyeLightSeekBar.setProgress(eyeProgress);
            eyeService.setFilterAlpha(eyeSettings.progressToAlpha(eyeProgress, 0.8f));
            updateProgressText(eyeProgressText, eyeLightSeekBar);

            // Loads the stored mode into EyeSettings before the filter reopens, so getCurrentColor
            // returns that mode's colour.
            int eyeMode = eyeSettings.loadMode(getActivity());
            eyeSettings.setMode(eyeMode);

            // Reopens the filter only when the user last left it on. If EyeSettings already
            // reports it on, only the icons are redrawn, so the filter is not opened twice.
            if(ScreenUtils.isEyeProtectSaved(getActivity())){
                if(!eyeSettings.isEyeProtectOn()){
                    if(eyeService.openFilter(eyeSettings.getCurrentColor())){
                        updateModeButtons(false);
                    }
                }else{
                    updateModeButtons(false);
                }

            }

            // The switch is first set from the restored state, and its listener is installed only
            // afterwards.
            refreshLightSwitch();
            setupLightSwitch();


            refreshNotifyState();


            // Registered last, so state callbacks only arrive once the restore above is complete.
            eyeService.setStateListener(serviceCallback);


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void updateProgressText(TextView progressText, SeekBar seekBar) {

        // Integer percentage that truncates. For example, progress 37 with max 50 gives 3700 / 50
        // = 74, shown as "74%". The seek bar's max must be above zero.
        progressText.setText(String.valueOf((seekBar.getProgress() * 100) / seekBar.getMax()) + "%");

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without an activity there is no context for settings or the service, so no view is
        // created.
        if (getActivity() == null) {
            return null;
        }
        eyeSettings = EyeSettings.getInstance(getActivity());

        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy.
        Intent startService = new Intent(getActivity(), EyeService.class);
        getActivity().startService(startService);

        rootView = inflater.inflate(R.layout.fragment_eye_layout, container, false);

        // Hands over the handler so message 5 can trigger the banner load.
        AdLauncher.start(getActivity(), handler);

        switchButton = (SwitchButton) rootView.findViewById(R.id.switch_button);
        switchButton.setOnColor(getActivity().getResources().getColor(R.color.switch_ball_y_f));

        notifySwitch = (SwitchButton) rootView.findViewById(R.id.switch_button_notify);

        systemLightText = (TextView) rootView.findViewById(R.id.system_light_progress_text);
        eyeProgressText = (TextView) rootView.findViewById(R.id.eye_progress_text);


        TextView userTitle = (TextView) rootView.findViewById(R.id.eye_top_title);
        userTitle.setText(ScreenUtils.getTitle(getActivity()));
        // Top padding equal to the status-bar height keeps the content below the status bar.
        rootView.findViewById(R.id.root_layout).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);


        eyeSettings.refresh();
        rootView.findViewById(R.id.phone_use_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UseTimeActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.share_to_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the storage permission, this tap only sends the request (code 1001) and
                // shows nothing; a later tap opens the dialog.
                boolean hasStoragePermission = PermissionUtil.hasStoragePermission(getActivity());
                if(!hasStoragePermission){
                    PermissionUtil.requestStoragePermission(getActivity(),1001);
                }else{
                    // The dialog is created once and reused on later taps.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(getActivity());
                    }
                    // Any failure while building the text or showing the dialog ends in a short
                    // toast instead of a crash.
                    try {
                        shareDialog.show(ShareTextBuilder.build(getActivity()));
                        EventTracker.onEvent(getActivity(),"share_in_main");
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(getActivity(),"Error",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        lightSeekBar = (SeekBar) rootView.findViewById(R.id.change_light);
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made from code, such as the restore in onServiceConnected, so
                // only drags reach the service.
                if (fromUser == false) {
                    return;
                }

                if(eyeService==null){
                    return;
                }
                float alpha = eyeSettings.progressToAlpha(progress, 1f);
                eyeService.setBrightness(alpha);
                updateProgressText(systemLightText, lightSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when the drag ends, so settings are written once per gesture rather
                // than on every step.
                eyeSettings.saveLightProgress(getActivity(), seekBar.getProgress());
            }
        });


        if (getActivity() == null) {
            return null;
        }
        // Binding finishes later and on its own schedule; until onServiceConnected runs, the
        // listeners attached above find eyeService null and do nothing.
        Intent bindIntent = new Intent(getActivity(), EyeService.class);
        getActivity().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Copies a mode stored under ScreenUtils into EyeSettings, so the service callback finds
        // it through loadMode.
        if (ScreenUtils.hasStoredMode(getActivity())) {
            int mode = ScreenUtils.getStoredMode(getActivity());
            eyeSettings.saveMode(getActivity(),mode);
        }
        setupModeButtons();

        // Runs last, once the view tree exists, so a delayed dialog can attach to a ready screen.
        showVendorDialog();
        return rootView;
    }

    private void setupModeButtons() {
        blueButton = (ImageWithText) rootView.findViewById(R.id.ff_eye_blue);
        blueButton.setContent(R.mipmap.ff_blue_n, getResources().getString(R.string.ff_blue));
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the permission screen and does not wait for it; openFilter below
                // runs straight away and may fail until permission is granted.
                requestOverlayPermission();
                if(eyeService==null){
                    return;
                }
                // Each button follows the same pattern: open the filter with the button's colour,
                // and only on success record the index, sync the master switch and redraw the
                // icons.
                if (eyeService.openFilter(getResources().getColor(R.color.ff_blue))) {
                    // Indices 0 to 4 must match getModeColor(0..4) in updateModeButtons, or no
                    // icon is shown pressed.
                    eyeSettings.selectMode(0);
                    refreshLightSwitch();
                    updateModeButtons(false);
                }
            }
        });
        outButton = (ImageWithText) rootView.findViewById(R.id.ff_eye_out);
        outButton.setContent(R.mipmap.ff_out_n, getResources().getString(R.string.ff_out));
        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission();
                if(eyeService==null){
                    return;
                }
                if (eyeService.openFilter(getResources().getColor(R.color.ff_out))) {
                    eyeSettings.selectMode(1);
                    refreshLightSwitch();
                    updateModeButtons(false);

                }
            }
        });
        sleepButton = (ImageWithText) rootView.findViewById(R.id.ff_eye_sleep);
        sleepButton.setContent(R.mipmap.ff_sleep_n, getResources().getString(R.string.ff_sleep));
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission();
                if(eyeService==null){
                    return;
                }
                if (eyeService.openFilter(getResources().getColor(R.color.ff_sleep))) {
                    eyeSettings.selectMode(2);
                    refreshLightSwitch();
                    updateModeButtons(false);
                }
            }
        });
        nightButton = (ImageWithText) rootView.findViewById(R.id.ff_eye_night);
        nightButton.setContent(R.mipmap.ff_night_n, getResources().getString(R.string.ff_night));
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestOverlayPermission();
                if(eyeService==null){
                    return;
                }
                if (eyeService.openFilter(getResources().getColor(R.color.ff_night))) {
                    eyeSettings.selectMode(3);
                    refreshLightSwitch();
                    updateModeButtons(false);
                }

            }
        });

        gameButton = (ImageWithText) rootView.findViewById(R.id.ff_eye_game);
        gameButton.setContent(R.mipmap.ff_game_n, getResources().getString(R.string.ff_game_mode));
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOverlayPermission();
                if(eyeService==null){
                    return;
                }
                if (eyeService.openFilter(getResources().getColor(R.color.ff_game))) {
                    eyeSettings.selectMode(4);
                    refreshLightSwitch();
                    updateModeButtons(false);

                }
            }
        });


        eyeLightSeekBar = (SeekBar) rootView.findViewById(R.id.change_eye_light);
        eyeLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser == false) {
                    return;
                }

                if(eyeService==null){
                    return;
                }

                // The 0.8f ceiling keeps the filter from reaching full opacity, unlike the 1f used
                // for brightness.
                float alpha = eyeSettings.progressToAlpha(progress, 0.8f);
                eyeService.setFilterAlpha(alpha);
                updateProgressText(eyeProgressText, eyeLightSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Asks for the overlay permission when a drag starts, before any value reaches the
                // service.
                requestOverlayPermission();



            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eyeSettings.saveEyeLightProgress(getActivity(), seekBar.getProgress());
            }
        });
    }


    private void requestOverlayPermission() {
        // Below Android 6.0 (API 23), overlay permission is granted at install, so there is
        // nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (Settings.canDrawOverlays(getActivity())) {
            return;
        }

        // The package URI opens the permission page for this app directly; request code 10 is the
        // one the result will carry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 10);

    }

    private void showVendorDialog() {

        // Shows the guide dialog for only two manufacturers, on versions below Android 8.1 for the
        // first and below 6.0 for the second; ScreenUtils.shouldShowGuide decides whether the
        // guide is still needed.
        if (Build.MANUFACTURER.toLowerCase().equals("vivo") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {

            if (ScreenUtils.shouldShowGuide(getActivity())) {
                // new Handler() uses the calling thread's looper, which here is the main thread
                // because onCreateView runs there. The 300 ms delay postpones the dialog until
                // after the fragment's view has been returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        centerDialog = new CenterDialog(getActivity());
                        centerDialog.show(R.style.dialog_anim_center);
                    }
                },300);

            }

        } else if (Build.MANUFACTURER.toLowerCase().equals("xiaomi") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {


            if (ScreenUtils.shouldShowGuide(getActivity())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        centerDialog = new CenterDialog(getActivity());
                        centerDialog.show(R.style.dialog_anim_center);
                    }
                },300);

            }
        }
    }

    /**
     * Lets the host ask whether the guide dialog is currently on screen.
     */
    public boolean isCenterDialogShowing(){
        return centerDialog!=null && centerDialog.isShowing()==true;
    }

    /**
     * Returns true only when it actually dismissed a showing share dialog, so the caller can treat
     * the event as consumed.
     */
    public boolean dismissShareDialog(){
        if(shareDialog!=null && shareDialog.isShowing()==true){
            shareDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the saved notification choice each time the screen returns, for example from
        // the notification settings page. It does nothing before the service is bound.
        refreshNotifyState();
    }

    private void updateNotifyText(boolean isOpen) {
        TextView checkText = (TextView) rootView.findViewById(R.id.check_notify_state);
        if (isOpen) {
            checkText.setText(getActivity().getResources().getString(R.string.open_notify));
        } else {
            checkText.setText(getActivity().getResources().getString(R.string.close_notify));
        }
    }

    private void setupNotifySwitch() {

        notifySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // When system notifications are off, shows a hint and opens the settings page, but
                // the toggle below still goes ahead.
                if (!NotificationUtil.isEnabled(getActivity())) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.open_notify), Toast.LENGTH_SHORT).show();
                    NotificationSettings.open(getActivity());
                }

                if (getActivity() == null||eyeService==null) {
                    return;
                }
                // As with the light switch, the direction comes from EyeSettings.isNotifyOn rather
                // than isChecked, and the persisted flag follows it.
                if (!eyeSettings.isNotifyOn()) {
                    eyeService.showNotification();
                    ScreenUtils.putString(getActivity(),"IS_OPEN_NOTIFY","on");
                    updateNotifyText(true);
                } else {
                    eyeService.hideNotification();
                    ScreenUtils.putString(getActivity(),"IS_OPEN_NOTIFY","off");
                    updateNotifyText(false);
                }

            }
        });


    }

    private void refreshNotifyState() {
        if (eyeService == null) {
            return;
        }


        // The persisted ScreenUtils flag wins over the service's current state: the service and
        // the switch are both forced to match it.
        boolean isOpenNotify = ScreenUtils.isNotifySaved(getActivity());
        if (isOpenNotify) {
            eyeService.showNotification();
            notifySwitch.setCurStatus(SwitchButton.Status.OPEN);
        } else {
            eyeService.hideNotification();
            notifySwitch.setCurStatus(SwitchButton.Status.CLOSE);
        }
        updateNotifyText(isOpenNotify);
        // Installs the listener again on each call, including every onResume after binding.
        setupNotifySwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try block catches any exception from release or unbindService, so the ad teardown
        // below still runs.
        try {

            if(eyeService!=null){
                eyeService.release();
            }
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // adBanner is only set once message 5 has been handled, so it is still null if no ad load
        // was ever started.
        if (adBanner != null) {
            adBanner.destroy(getActivity());
        }

    }

    /**
     * Shows the service filter state on the switch; before binding it leaves the switch unchanged.
     */
    private void refreshLightSwitch() {
        if(eyeService==null){
            return;
        }
        if (eyeSettings.isEyeProtectOn()) {
            switchButton.setCurStatus(SwitchButton.Status.OPEN);
        } else {
            switchButton.setCurStatus(SwitchButton.Status.CLOSE);
        }
    }

    /**
     * With reset, every mode icon is cleared, and the mode text is blanked.
     * Otherwise the icon whose colour equals the current colour is shown pressed. If no mode
     * colour matches, nothing changes.
     */
    private void updateModeButtons(boolean reset) {
        if (reset) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(" ");
            return;
        }
        // Despite its name, mode holds a colour value, and the first equal entry in the order 0 to
        // 4 wins.
        int mode = eyeSettings.getCurrentColor();

        if (mode == eyeSettings.getModeColor(0)) {
            blueButton.setImageView(R.mipmap.ff_blue_p);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(getResources().getString(R.string.ff_blue_intr));

        } else if (mode == eyeSettings.getModeColor(1)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_p);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(getResources().getString(R.string.ff_out_intr));

        } else if (mode == eyeSettings.getModeColor(2)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_p);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_n);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(getResources().getString(R.string.ff_sleep_intr));

        } else if (mode == eyeSettings.getModeColor(3)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_p);
            gameButton.setImageView(R.mipmap.ff_game_n);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(getResources().getString(R.string.ff_night_intr));

        } else if (mode == eyeSettings.getModeColor(4)) {
            blueButton.setImageView(R.mipmap.ff_blue_n);
            outButton.setImageView(R.mipmap.ff_out_n);
            sleepButton.setImageView(R.mipmap.ff_sleep_n);
            nightButton.setImageView(R.mipmap.ff_night_n);
            gameButton.setImageView(R.mipmap.ff_game_p);

            TextView textView = (TextView) rootView.findViewById(R.id.eye_hield_mode_intr);
            textView.setText(getResources().getString(R.string.ff_game_intr));

        }
    }
}
