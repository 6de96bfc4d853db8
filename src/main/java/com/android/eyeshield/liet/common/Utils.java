/*
 * Stores the app's settings in one private SharedPreferences file and reads device facts from the
 * system. put and get choose the typed accessor from the runtime type of the value or of the
 * default, so a key must be read with a default of the type it was written with. The ad switches,
 * first-open flags and the eye filter and notification switches are built on these two methods.
 * The other methods query display metrics, system dimensions, network state, settings and the
 * package manager.
 */
package com.android.eyeshield.liet.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.eyeshield.BuildConfig;
import com.android.eyeshield.R;
import com.android.eyeshield.liet.EyeService;
import com.android.eyeshield.liet.LiteActivity;

import java.lang.reflect.Method;

public class Utils {
    /**
     * Every key below lives in this one file.
     */
    private static final String FILE_NAME = "eye_shield_data";
    private static final String FIRST_OPEN_USER_HINT = "FIRST_OPEN_USER_HINT";
    private static final String IS_FIRST_OPEN = "IS_FIRST_OPEN";
    private static final String SHOW_AD = "SHOW_AD";
    private static final String NO_AD_DATE = "NO_AD_DATE";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under its own type: String, Integer, Boolean, Float or Long.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Any other type, null included, is stored as its String.valueOf text; e.g. null is stored
        // as "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value.
        editor.apply();
    }

    /**
     * Reads the key with the type of the default, which it returns when the key is unset.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        // Reading a key that was stored with another type throws ClassCastException, e.g. get(key,
        // 0) on a Boolean.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default that is none of these four types must be a String or null, otherwise the cast
        // fails; a null default returns null for an unset key.
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * True until the user has agreed to the first-open privacy hint.
     */
    public static boolean isFirstOpenAppForUserHint(Context context) {
        return (Boolean) get(context, FIRST_OPEN_USER_HINT, true);
    }

    public static void setFirstOpenAppForUserHintFalse(Context context) {
        put(context, FIRST_OPEN_USER_HINT, false);
    }

    /**
     * True on the first call only.
     */
    public static boolean isFirstOpen(Context context) {
        // Reads and clears in one step: the first call returns true and stores false, and each
        // later call returns false.
        boolean first = (Boolean) get(context, IS_FIRST_OPEN, true);
        if (first) {
            put(context, IS_FIRST_OPEN, false);
        }
        return first;
    }

    /**
     * The release channel.
     */
    public static String getMarket(Context context) {
        return BuildConfig.FLAVOR;
    }

    /**
     * The general ad switch, on unless stored off.
     */
    public static boolean isShowAd(Context context) {
        return (Boolean) get(context, SHOW_AD, true);
    }

    /**
     * False on the day setTodayNoAd was called.
     */
    public static boolean isShowAdToday(Context context) {
        // Only the date is compared, not the time, so ads turned off today show again from the
        // next calendar day.
        return !DateUtils.getYMD(0).equals(get(context, NO_AD_DATE, ""));
    }

    public static void setTodayNoAd(Context context) {
        put(context, NO_AD_DATE, DateUtils.getYMD(0));
    }

    public static String getTopTitleName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static short getHeight(Context context) {
        return (short) context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    /**
     * The switch is stored as the text "on" or "off"; an unset key or any value other than "on"
     * reads as off.
     */
    public static boolean isEyeOpenON(Context context) {
        return "on".equals(get(context, "IS_OPEN_EYE_PROTECT", "off"));
    }

    public static boolean isNotifyOpenON(Context context) {
        return "on".equals(get(context, "IS_OPEN_NOTIFY", "off"));
    }

    /**
     * A navigation bar takes part of the display when the real size exceeds the usable size.
     */
    public static boolean navigationBarExist2(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // Compares the full physical size with the size apps may use; e.g. 2340 real height
        // against 2208 usable height gives true.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /**
     * Height of the navigation bar (daohang).
     */
    public static int getDaoHangHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    private static int getAndroidDimen(Context context, String name) {
        // Looks up the framework's dimension by name; if the device lacks it, the id is 0 and the
        // method returns 0 instead of throwing.
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * True when the filter lacks a permission: drawing overlays or this app's accessibility
     * service.
     */
    public static boolean isShowPer(Context context) {
        // The overlay permission exists only from API 23; below that only the accessibility check
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return true;
        }
        return !LiteActivity.isAccessibilitySettingsOn(context, EyeService.class);
    }

    /**
     * Closes the notification shade, e.g. after a notification button was used.
     */
    public static void collapseStatusBar(Context context) {
        try {
            // The "statusbar" service and collapsePanels are not public API, so they are reached
            // by reflection; on any failure the trace is printed and the shade stays as it is.
            Object service = context.getSystemService("statusbar");
            Method collapse = service.getClass().getMethod("collapsePanels");
            collapse.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVerName(Context context) {
        try {
            // If the package name is not found, the checked exception turns into an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
