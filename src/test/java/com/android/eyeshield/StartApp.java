package com.android.eyeshield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import eyeprotect.server.EyeProtectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android does, for a person to watch (not a test of any job; README: "Start"). Launches the
 * launcher activity, runs the main looper, creates every service and activity the app asks the system for, and
 * prints each screen with its texts while writing a PNG of it to target/screens/. A first-time user taps agree on
 * the privacy hint and grants the permissions asked for. The app talks to the server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final File dir = new File("target/screens");
    private List<View> shown = new ArrayList<>();
    private Activity top;
    private ShadowActivity.PermissionsRequest granted;
    private int shot;

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the one chosen.
        EyeProtectServer server = EyeProtectServer.start(0);
        // This must be set before the app's first request. HttpManager reads it on each request to
        // send server URLs to the local server.
        System.setProperty("eyeshield.server", server.baseUrl());
        System.setProperty("eyeshield.rewardCallback", server.baseUrl() + "/eyeprotect/ad/rewardCallback");
        dir.mkdirs();
        try {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Running 600 ms lets the launcher screen's posted and delayed work run before the
            // agree button is searched for.
            run(600);
            // tap returns false when no shown text matches, and then the permission step is
            // skipped.
            if (tap("同意")) {
                run(100);
                grantPermissions();
            }
            run(8000);
        } finally {
            // The server is stopped in finally so its port is freed even when a step throws.
            server.stop();
        }
    }

    private void open(Intent intent) throws Exception {
        // Only this app's activities get here, because startRequested sends other intents to the
        // log.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as a launch would.
        top = Robolectric.buildActivity(type, intent).setup().get();
        startRequested();
        print();
    }

    /** Runs the main looper for the given time, starting what the app asks for and printing each new screen. */
    private void run(long millis) throws Exception {
        // The loop works in 100 ms steps, so the time rounds up: run(150) idles for 200 ms.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            startRequested();
            grantPermissions();
            print();
        }
    }

    private void startRequested() throws Exception {
        Intent intent;
        // All queued service intents are drained. A service is created once per class name, then
        // gets onStartCommand for every intent, as the system does.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
                System.out.println("== service " + name + " created");
            }
            service.onStartCommand(intent, 0, 1);
        }
        // Activities open in the order they were asked for, so the last one opened becomes top.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                open(intent);
            } else {
                System.out.println("== intent for another app: " + intent);
            }
        }
    }

    /** Grants what the top activity asked for, as a first-time user does. */
    private void grantPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // A request object is granted only once. A newer request is a new object and gets granted.
        if (request == null || request == granted) {
            return;
        }
        granted = request;
        System.out.println("== grant " + Arrays.toString(request.requestedPermissions));
        // The grant is made for the app first, so checks inside onRequestPermissionsResult already
        // see it.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private boolean tap(String text) {
        List<View> roots = roots();
        // Roots are searched from the last one added, so the topmost window wins, e.g. a dialog
        // over its activity.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                System.out.println("== tap " + text);
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private View find(View view, String text) {
        // Only shown views match. contentEquals compares the text whatever CharSequence type holds
        // it.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<View> roots() {
        try {
            // WindowManagerGlobal keeps every root view in its private mViews list, in the order
            // the windows were added.
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            // The list is copied so later window changes cannot alter shown, which print compares
            // against.
            return new ArrayList<>((List<View>) field.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the top activity and the windows over it when they changed, and draws them into one PNG. */
    private void print() throws Exception {
        List<View> roots = roots();
        // Output happens only when the set of windows changes. New content under the same windows
        // is not printed again.
        if (roots.equals(shown) || top == null) {
            return;
        }
        shown = roots;
        String name = top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : "");
        System.out.println("== screen " + (++shot) + ": " + name);
        View decor = top.getWindow().getDecorView();
        // The canvas is at least 1080×1920, which is the configured 360×640 dp at xxhdpi (×3).
        int width = Math.max(decor.getWidth(), 1080);
        int height = Math.max(decor.getHeight(), 1920);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            // Windows of other activities underneath are skipped. The top activity's decor, its
            // dialogs and windows from non-activity contexts are kept.
            if (root != decor && root.getContext() instanceof Activity && root.getContext() != top) {
                continue;
            }
            if (root != decor) {
                System.out.println("   [window " + root.getClass().getSimpleName() + "]");
            }
            texts(root, "   ");
            int save = canvas.save();
            // Bottom-gravity windows are drawn at the bottom edge; the rest are centred, e.g. a
            // 864 px wide root on 1080 px starts at x=108.
            boolean bottom = (((WindowManager.LayoutParams) root.getLayoutParams()).gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
            canvas.translate((width - root.getWidth()) / 2f, bottom ? height - root.getHeight() : (height - root.getHeight()) / 2f);
            root.draw(canvas);
            // Restoring the canvas makes each window's translation start from the origin again.
            canvas.restoreToCount(save);
        }
        // Files are named like "03-LiteActivity.png". Two digits keep them sorted up to screen 99.
        File file = new File(dir, String.format("%02d-%s.png", shot, top.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file.getPath());
    }

    private void texts(View view, String indent) {
        // Hidden views and everything under them print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
