package com.quavorio.hkconnectplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.hkconnectplus.ui.activities.EulaActivity;
import com.quavorio.hkconnectplus.ui.activities.WelcomeActivity;
import com.quavorio.hkconnectplus.utils.AppEventService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a user does, with Robolectric as its host: it creates the launcher activity,
 * starts each activity that the running one starts as the phone's system would, lets the app's own
 * delays pass (main-looper delays and real timer threads alike), and answers the app's permission
 * and location prompts by allowing them, unless told otherwise.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public AppEventService service;
    private int binds;
    private int unbinds;
    public boolean allowPermissions = true;
    public boolean allowLocation = true;

    public static AppDriver launch() {
        return launch(WelcomeActivity.class);
    }

    /** Starts the app at the given activity, as the user reaches it (e.g. the dashboard). */
    public static AppDriver launch(Class<? extends Activity> first) {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        driver.service = Robolectric.buildService(AppEventService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppEventService.class),
                ReflectionHelpers.getField(driver.service, "mBinder"));
        // The host loads the support library's screen classes the first time one is shown, which
        // takes longer than the 400 ms in which WelcomeActivity expects onResume; a phone has
        // them at hand, so they are loaded first through a plain screen of the app.
        Robolectric.buildActivity(EulaActivity.class).setup().pause().stop().destroy();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), first));
        return driver;
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets time pass, in steps of 50 ms of both the app's clock and the real one. */
    public AppDriver run(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    /** Runs until the condition holds, at most the given time. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long maxMillis) {
        for (long passed = 0; passed < maxMillis; passed += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** The user leaves the app for the home screen, changes something there and comes back. */
    public AppDriver leaveAndReturn(Runnable meanwhile) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        meanwhile.run();
        top.restart().resume();
        return run(100);
    }

    public AppDriver back() {
        activity().onBackPressed();
        return run(100);
    }

    public AppDriver click(int viewId) {
        View view = view(viewId);
        if (view == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(viewId));
        }
        view.performClick();
        return run(100);
    }

    public <T extends View> T view(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
            return dialog.findViewById(viewId);
        }
        return activity().findViewById(viewId);
    }

    /** The fragment shown in the activity's R.id.container, if any. */
    public Fragment fragment() {
        return activity() == null ? null : activity().getFragmentManager().findFragmentById(R.id.container);
    }

    /** Every text that a visible view shows, the latest dialog's included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (activity() != null) {
            collect(activity().getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public String screen() {
        Fragment fragment = fragment();
        return (activity() == null ? "(no activity)" : activity().getClass().getSimpleName())
                + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName());
    }

    /** Draws the activity's window into a PNG. */
    public void picture(File file) {
        View decor = activity().getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void start(Intent intent) {
        if (!stack.isEmpty() && !activity().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** The user swipes the app away: the system tells the service. */
    public void removeTask() {
        service.onTaskRemoved(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    /** What the phone's system does between steps: binds, starts, finishes and answers. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, AppEventService.class);
        while (binds < shadowOf(app).getBoundServiceConnections().size()) {
            if (binds++ == 0) {
                service.onBind(serviceIntent);
            } else {
                service.onRebind(serviceIntent);
            }
        }
        while (unbinds < shadowOf(app).getUnboundServiceConnections().size()) {
            unbinds++;
            service.onUnbind(serviceIntent);
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity current = activity();
            if (current == null) {
                return;
            }
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                changed = true;
                if (started.intent.getComponent() != null) {
                    start(started.intent);
                } else if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.intent.getAction())) {
                    if (allowLocation) {
                        shadowOf((LocationManager) current.getSystemService(Application.LOCATION_SERVICE))
                                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                    }
                    shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
                }
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                changed = true;
                int[] grants = new int[request.requestedPermissions.length];
                if (allowPermissions) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    java.util.Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
                }
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    changed = true;
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    if (top) {
                        finished.pause();
                    }
                    finished.stop().destroy();
                    if (top && !stack.isEmpty() && !activity().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        }
    }

    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    /** The permissions that DashboardActivity asks for, granted as a user allows them. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
