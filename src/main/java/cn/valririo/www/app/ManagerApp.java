/*
 * Registers itself in a static field when created and tracks its activities through lifecycle
 * callbacks: each is added on create, removed on destroy, and the resumed one is remembered. The
 * static helpers finishAll, restart and exitApp walk that list through the stored instance, so
 * they work only after onCreate has run. Toasts may be asked for from any thread and are moved
 * onto the main looper when needed. The Volley request queue is built lazily on the application
 * context and dropped by exitApp.
 */
package cn.valririo.www.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import api.PayConstants;
import app.kds.ConfigStore;
import config.CategoryConfig;

/**
 * The application: app-wide handler, toasts, the request queue and the list of live activities.
 */
public class ManagerApp extends Application {
    /**
     * Set only in onCreate; every static helper that uses it needs onCreate to have run first.
     */
    private static ManagerApp instance;
    private static RequestQueue requestQueue;
    private static int state;

    /**
     * Filled and emptied by the lifecycle callbacks registered in onCreate.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Activity resumedActivity;
    private Handler handler;

    public static ManagerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
        handler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clearing only when the paused activity is the recorded one keeps a resume that
                // arrived earlier from being wiped by a later pause of another activity.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    /** True while one of the app's activities is resumed. */
    public boolean hasResumedActivity() {
        return resumedActivity != null;
    }

    public void showToast(@StringRes int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(@StringRes int resId, int duration) {
        showTextToast(getString(resId), duration);
    }

    public void showTextToast(String text, int duration) {
        // Toast.makeText needs a looper on the calling thread, so calls from other threads are
        // posted to the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, text, duration).show();
        } else {
            handler.post(() -> Toast.makeText(this, text, duration).show());
        }
    }

    public void showMessage(String text) {
        showTextToast(text, Toast.LENGTH_SHORT);
    }

    public void showMessage(@StringRes int resId) {
        showToast(resId);
    }

    public void showText(String text) {
        showMessage(text);
    }

    /** Reads the settings store and the store-category flags again. */
    public void reloadConfig() {
        ConfigStore.reload(this);
        CategoryConfig.reload();
        PayConstants.reload();
    }

    /**
     * Synchronized so two threads cannot both build a queue; the queue uses the application
     * instance as its context.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }

    /**
     * A bare static value with no range check, shared across the process.
     */
    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    /** Leaves the app after the second back press. */
    public static void onBackExit() {
        finishAll();
    }

    /** Starts the launcher activity again in a cleared task. */
    public static void restart() {
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        // The launch intent is null when the package has no launcher activity; then nothing is
        // finished or started.
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed to start from the application context; CLEAR_TASK drops whatever is
        // left of the old task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finishAll();
        instance.startActivity(intent);
    }

    public static void exitApp() {
        finishAll();
        // Stopping and nulling the queue makes the next getRequestQueue call build a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /** Finishes every live activity of the app. */
    public static void finishAll() {
        // Iterates over a copy, since finishing leads to onActivityDestroyed, which removes
        // entries from the list.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            activity.finish();
        }
    }
}
