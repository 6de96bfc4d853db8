/*
 * Hosts the main screen: four fragments in a PageHostLayout pager, switched by four bottom tab
 * buttons. Each tab button both sets the page and restyles all four tabs. onCreate requests
 * permissions with code 1001, which onRequestPermissionsResult checks, and on API 23 and later
 * opens the overlay-permission settings screen if that permission is missing. The
 * "start_form_service" extra, read in onCreate and onNewIntent, works with the paused flag so the
 * first resume after such a launch may open StartLogoActivity with show_ad. On page 0, back
 * presses are consumed while the EyeFragment has a dialog open.
 */
package com.android.eyeshield.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.EyeService;
import com.android.eyeshield.R;
import com.android.eyeshield.common.EventTracker;
import com.android.eyeshield.common.PermissionUtil;
import com.android.eyeshield.fragment.DiscoveryFragment;
import com.android.eyeshield.fragment.EyeFragment;
import com.android.eyeshield.fragment.PageHostLayout;
import com.android.eyeshield.fragment.SelfEyeTestFragment;
import com.android.eyeshield.fragment.SettingFragment;
import com.android.eyeshield.fragment.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class EyeMainActivity extends BaseActivity {
    /**
     * Fragment references kept after setup. eyeFragment is also used by onBackPressed to check its
     * dialogs.
     */
    private EyeFragment eyeFragment;
    private DiscoveryFragment discoveryFragment;
    private SelfEyeTestFragment selfEyeTestFragment;
    private SettingFragment settingFragment;

    private ImageView eyeBtnImage;
    private ImageView webSettingBtnImage;
    private ImageView newBtnImage;
    private ImageView sightTestImage;

    private TextView eyeBtnText;
    private TextView webSettingBtnText;
    private TextView newBtnText;
    private TextView sightTestText;

    private EyeService eyeService;

    /**
     * Set from the "start_form_service" extra of the launching or newest intent, and cleared by
     * the first onResume that examines it.
     */
    private boolean startFromService = false;
    /**
     * Starts true so the first onResume after onCreate is treated like a return from a pause.
     * onPause sets it again.
     */
    private boolean paused = true;


    public void setEyeService(EyeService eyeService){
        this.eyeService = eyeService;
    }

    // Does not call super, so no instance state is saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("EyeTest","---onSaveInstanceState---");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("EyeTest","---onRestoreInstanceState---");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When opened from the service, occasionally show the ad splash
        if(paused){
            if(startFromService){
                // Math.random() returns a value in [0, 1), so values above 0.9 give about a 10%
                // chance of showing the ad splash.
                if(Math.random()>0.9){
                    try {
                        Intent intent = new Intent(this, StartLogoActivity.class);
                        intent.putExtra("show_ad", true);
                        startActivity(intent);
                        EventTracker.trackEvent(this,"notify_start_app_ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared whether or not the splash was shown, so each launch from the service
                // gets exactly one chance.
                startFromService = false;
            }
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null) {
            // The activity is paused before onNewIntent runs, so the onResume that follows sees
            // paused as true and acts on this refreshed flag.
            startFromService = intent.getBooleanExtra("start_form_service", false);
        }
        Log.i("EyeTest","---onNewIntent---"+startFromService);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 matches the request code passed to PermissionUtil.requestPermissions in onCreate.
        // The loop stops at the first denied permission, so at most one toast appears.
        if(1001 == requestCode){
            for(int granted:grantResults){
                if(granted!= PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.deny_permission_hint), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        if(!PermissionUtil.hasPermissions(this)){
            PermissionUtil.requestPermissions(this, 1001);
        }

        if(getIntent()!=null){
            startFromService = getIntent().getBooleanExtra("start_form_service", false);
            Log.i("EyeTest","---onCreate---"+startFromService);
        }
        setContentView(R.layout.activity_main__fragment);

        viewPager = findViewById(R.id.view_pager);

        // Page indices here must match the order of fragmentList below: 0 eye, 1 sight test, 2
        // discovery (new), 3 settings.
        findViewById(R.id.eye_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                highlightEyeTab();
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
                highlightSettingTab();
            }
        });
        findViewById(R.id.new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
                highlightNewTab();
            }
        });

        findViewById(R.id.sight_test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                highlightSightTestTab();
            }
        });

        eyeBtnImage = findViewById(R.id.eye_btn_image);
        eyeBtnText = findViewById(R.id.eye_btn_text);

        webSettingBtnImage = findViewById(R.id.web_setting_btn_image);
        webSettingBtnText = findViewById(R.id.web_setting_btn_text);

        newBtnImage = findViewById(R.id.new_btn_image);
        newBtnText = findViewById(R.id.new_btn_text);

        sightTestImage = findViewById(R.id.sight_test_image);
        sightTestText = findViewById(R.id.sight_test_text);
        // The initial tab styling matches page 0, which the pager shows first.
        highlightEyeTab();

        eyeFragment = new EyeFragment();
        selfEyeTestFragment = new SelfEyeTestFragment();
        discoveryFragment = new DiscoveryFragment();
        settingFragment = new SettingFragment();
        // The order of this list sets the page indices used by the tab listeners and by
        // onBackPressed.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(eyeFragment);
        fragmentList.add(selfEyeTestFragment);
        fragmentList.add(discoveryFragment);
        fragmentList.add(settingFragment);
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setScanScroll(false);
        viewPager.setAdapter(viewPagerFragmentAdapter);
        // Settings.canDrawOverlays exists only from API 23. On such devices a missing overlay
        // permission opens the system settings screen for this package, with request code 10.
        if(Build.VERSION.SDK_INT>=23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Each highlight method restyles all four tabs: the chosen tab gets its "_f" icon and
     * bottom_tab_text_f colour, and the others get "_n" and bottom_tab_text_n. A tab never keeps a
     * stale highlight this way.
     */
    private void highlightEyeTab(){
        setTabStyle(R.mipmap.dark_eye_btn_icon_f, eyeBtnImage, getResources().getColor(R.color.bottom_tab_text_f), eyeBtnText);
        setTabStyle(R.mipmap.dark_setting_btn_icon_n, webSettingBtnImage, getResources().getColor(R.color.bottom_tab_text_n), webSettingBtnText);
        setTabStyle(R.mipmap.dark_news_btn_icon_n, newBtnImage, getResources().getColor(R.color.bottom_tab_text_n), newBtnText);
        setTabStyle(R.mipmap.dark_sight_test_icon_n, sightTestImage, getResources().getColor(R.color.bottom_tab_text_n), sightTestText);
    }

    private void highlightNewTab(){
        setTabStyle(R.mipmap.dark_eye_btn_icon_n, eyeBtnImage, getResources().getColor(R.color.bottom_tab_text_n), eyeBtnText);
        setTabStyle(R.mipmap.dark_setting_btn_icon_n, webSettingBtnImage, getResources().getColor(R.color.bottom_tab_text_n), webSettingBtnText);
        setTabStyle(R.mipmap.dark_news_btn_icon_f, newBtnImage, getResources().getColor(R.color.bottom_tab_text_f), newBtnText);
        setTabStyle(R.mipmap.dark_sight_test_icon_n, sightTestImage, getResources().getColor(R.color.bottom_tab_text_n), sightTestText);
    }

    private void highlightSightTestTab(){
        setTabStyle(R.mipmap.dark_eye_btn_icon_n, eyeBtnImage, getResources().getColor(R.color.bottom_tab_text_n), eyeBtnText);
        setTabStyle(R.mipmap.dark_setting_btn_icon_n, webSettingBtnImage, getResources().getColor(R.color.bottom_tab_text_n), webSettingBtnText);
        setTabStyle(R.mipmap.dark_news_btn_icon_n, newBtnImage, getResources().getColor(R.color.bottom_tab_text_n), newBtnText);
        setTabStyle(R.mipmap.dark_sight_test_icon_f, sightTestImage, getResources().getColor(R.color.bottom_tab_text_f), sightTestText);
    }

    private void highlightSettingTab(){
        setTabStyle(R.mipmap.dark_eye_btn_icon_n, eyeBtnImage, getResources().getColor(R.color.bottom_tab_text_n), eyeBtnText);
        setTabStyle(R.mipmap.dark_setting_btn_icon_f, webSettingBtnImage, getResources().getColor(R.color.bottom_tab_text_f), webSettingBtnText);
        setTabStyle(R.mipmap.dark_news_btn_icon_n, newBtnImage, getResources().getColor(R.color.bottom_tab_text_n), newBtnText);
        setTabStyle(R.mipmap.dark_sight_test_icon_n, sightTestImage, getResources().getColor(R.color.bottom_tab_text_n), sightTestText);
    }

    /**
     * The icon is applied as the ImageView's background resource, not its image source.
     */
    private void setTabStyle(final int backImage, ImageView imageView, final int textColor, TextView textView){
        imageView.setBackgroundResource(backImage);
        textView.setTextColor(textColor);
    }

    @Override
    public void onBackPressed() {
        // Both checks apply only on page 0. Back is swallowed while the center dialog is showing,
        // or when dismissShareDialog() returns true. Otherwise the default back handling runs.
        if(viewPager.getCurrentItem()==0&&eyeFragment.isCenterDialogShowing()) {
            return;
        }
        if(viewPager.getCurrentItem()==0&&eyeFragment.dismissShareDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // After unregistering and calling super, most view and fragment fields are cleared and a
        // garbage collection is requested.
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
        eyeFragment = null;
        discoveryFragment = null;
        selfEyeTestFragment = null;
        viewPager = null;
        eyeBtnImage = null;
        newBtnImage = null;
        sightTestImage = null;
        eyeBtnText = null;
        newBtnText = null;
        sightTestText = null;
        System.gc();
    }


    private PageHostLayout viewPager;

}
