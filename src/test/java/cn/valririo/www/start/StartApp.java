package cn.valririo.www.start;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.PayConstants;
import app.kds.ConfigStore;
import app.kds.KdsSettings;
import cloudstub.CloudServer;
import sync.LanSyncController;
import cn.valririo.www.hostclient.communication.HostClientConnection;
import config.PrinterConfig;
import posstub.PosServer;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import printerstub.PrinterServer;

/**
 * The app's start under Robolectric (its host here): {@code mvn -q test -Dtest=StartApp}.
 * Builds the manifest's launcher activity, or the one named by -Dstart.activity=full.class.Name, lets its
 * pending work and server answers arrive and goes on to each screen that it starts, printing each screen's name;
 * as the system does, the screen under a new one is paused and stopped (destroyed when it is finishing), and a
 * service that the app starts is created and started. The toasts shown are printed after each step.
 * Then it prints the texts of every shown window (the activity's, then dialogs and popups over it, a page's
 * URL) and draws them in their order into target/start.png.
 * As the cashier host does before it starts a screen by name: -Dstart.signIn=demo/123456/1001 signs in (account,
 * password, job number) through the app's sign-in screen, and -Dstart.extras="args_url=…;args_title=…" puts
 * those texts in the named screen's intent.
 * First it brings up the cloud replacement on loopback and points the base-URL setting at it, then the
 * network printer replacement, with the printer address and port settings pointed at it; at the end it
 * prints what that printer received.
 * To act as a user: -Dstart.steps="account_et=demo;password_et=123456;job_number_et=1001;login_btn" takes the
 * steps in order: id=text types into the view of that id, a bare id clicks it (in the top-most window that holds it),
 * "@text" clicks what shows that text (a list row, a tab; a row of a choice list is checked or unchecked);
 * a screen that closes gives way to the one under it.
 * -Dstart.wait=ms is how long each settling lasts (default 3000).
 * -Dstart.sale="宫保鸡丁*2@28;酸梅汤*1@6" puts lines (name*qty@price) in the POS cart before the start.
 * Left out of the normal test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        CloudServer cloud = CloudServer.startFromSettings();
        ConfigStore.put(PayConstants.BASE_URL_SETTING, cloud.getBaseUrl());
        ConfigStore.put("kds_board_url", cloud.getBaseUrl() + "ProductKds-H5/kds-board.html");
        ConfigStore.put("speech_url", cloud.getBaseUrl() + CloudServer.SPEECH_PATH);
        PayConstants.reload();
        System.out.println("== cloud replacement: " + cloud.getBaseUrl());
        PrinterServer printer = PrinterServer.startFromSettings();
        ConfigStore.put(PrinterConfig.PORT_SETTING, String.valueOf(printer.getPort()));
        PrinterConfig.setPrinter1Ip("127.0.0.1");
        PrinterConfig.setPrinter2Ip("127.0.0.1");
        KdsSettings.setMakeDevIp("127.0.0.1");
        KdsSettings.setControlDevIp("127.0.0.1");
        System.out.println("== printer replacement: 127.0.0.1:" + printer.getPort());
        PosServer pos = PosServer.startFromSettings();
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        System.out.println("== POS replacement: 127.0.0.1:" + pos.getPort());
        ConfigStore.put("lan_sync_discovery_address", "127.0.0.1");
        if (Boolean.getBoolean("start.lanHost")) {
            // The other KDS of the LAN, a second controller as host; this app keeps its own saved role.
            String role = KdsSettings.getLanSyncRole();
            new LanSyncController(null, new LanSyncController.LanSyncCallback() {}).startHost();
            KdsSettings.setLanSyncRole(role);
            System.out.println("== other KDS: LAN host on 127.0.0.1");
        }
        // The POS cart's lines as the cashier host's checkout puts them: "name*qty@price;…".
        for (String line : System.getProperty("start.sale", "").split(";")) {
            if (line.contains("*") && line.contains("@")) {
                cn.valririo.www.vo.SdkProduct sdk = new cn.valririo.www.vo.SdkProduct();
                sdk.setUid(line.hashCode());
                sdk.setName(line.substring(0, line.indexOf('*')).trim());
                sdk.setSellPrice(new java.math.BigDecimal(line.substring(line.indexOf('@') + 1).trim()));
                sdk.setMiniQty(java.math.BigDecimal.ONE);
                cn.valririo.www.mo.Product product = new cn.valririo.www.mo.Product();
                product.setSdkProduct(sdk);
                product.setQty(new java.math.BigDecimal(line.substring(line.indexOf('*') + 1, line.indexOf('@')).trim()));
                config.AppConfig.sellingData.addProduct(product);
            }
        }
        String name = System.getProperty("start.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(app, Class.forName(name));
            for (String extra : System.getProperty("start.extras", "").split(";")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')).trim(), extra.substring(extra.indexOf('=') + 1).trim());
                }
            }
        }
        String signIn = System.getProperty("start.signIn", "");
        if (!signIn.isEmpty()) {
            signIn(signIn.split("/", 3));
        }
        Activity activity = walkOn(launch(intent));
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            if (activity == null) {
                throw new IllegalStateException("no screen of the app is open for the step " + step);
            }
            if (step.startsWith("@")) {
                System.out.println("== click " + step);
                clickText(activity, step.substring(1));
                activity = walkOn(activity);
                continue;
            }
            String[] kv = step.split("=", 2);
            View view = findInWindows(activity, idOf(app, kv[0].trim()));
            if (view == null) {
                throw new IllegalStateException("no view with id " + kv[0] + " on " + activity.getClass().getName());
            }
            if (kv.length == 2) {
                System.out.println("== type " + kv[0] + " = " + kv[1]);
                ((TextView) view).setText(kv[1]);
            } else {
                System.out.println("== click " + kv[0]);
                view.performClick();
            }
            activity = walkOn(activity);
        }

        if (activity == null) {
            System.out.println("== no screen of the app is open");
        } else {
            draw(activity);
        }
        System.out.println("== printer replacement received " + printer.getPrinted().size() + " job(s)");
        printer.getPrinted().forEach(System.out::println);
        System.out.println("== POS replacement received " + pos.getCommands().size() + " command(s)");
        pos.getCommands().forEach(System.out::println);
    }

    /** Prints the texts of every shown window and draws them in their order into target/start.png. */
    private static void draw(Activity activity) throws Exception {
        List<View> windows = windowsOf(activity);
        for (View window : windows) {
            System.out.println("== window " + window.getClass().getSimpleName() + " (" + window.getWidth() + "x" + window.getHeight() + ")");
            printTexts(window);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window != root && at[0] == 0 && at[1] == 0) {
                at[0] = (root.getWidth() - window.getWidth()) / 2;
                at[1] = (root.getHeight() - window.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /** Signs in through the sign-in screen as a user would there; the screen it hands on to is not started. */
    private static void signIn(String[] account) throws Exception {
        System.out.println("== sign in as " + account[0] + " (" + (account.length > 2 ? account[2] : "") + ")");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("relogin", true);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        String[] fields = {"account_et", "password_et", "job_number_et"};
        for (int i = 0; i < fields.length && i < account.length; i++) {
            ((TextView) welcome.get().findViewById(idOf(welcome.get(), fields[i]))).setText(account[i]);
        }
        welcome.get().findViewById(idOf(welcome.get(), "login_btn")).performClick();
        settle();
        printTexts(welcome.get().findViewById(idOf(welcome.get(), "message_tv")));
        welcome.pause().stop().destroy();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the host, not the sign-in screen, says which screen comes next
        }
    }

    /**
     * Builds the activity that the intent names, as the system would start it: the screen under it is paused
     * first, then stopped once the new one is up, and destroyed when it is finishing.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== screen " + type.getName());
        ActivityController<? extends Activity> under = SCREENS.peek();
        if (under != null) {
            under.pause();
        }
        SCREENS.push(Robolectric.buildActivity(type, intent).setup());
        if (under != null) {
            under.stop();
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(SCREENS)) {
            if (screen != SCREENS.peek() && screen.get().isFinishing()) { // every finishing screen under the new one
                SCREENS.remove(screen);
                screen.destroy();
            }
        }
        return SCREENS.peek().get();
    }

    /** The screens started, the latest first. */
    private static final Deque<ActivityController<? extends Activity>> SCREENS = new ArrayDeque<>();

    /** The services that the app started, by class name. */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    private static int toastsPrinted;

    /**
     * Lets pending work, delayed posts and server answers arrive, then goes on to each screen that was started;
     * a screen that closed gives way to the one under it. Null when no screen of the app is left open.
     */
    private static Activity walkOn(Activity activity) throws Exception {
        for (int hop = 0; hop < 10; hop++) {
            settle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
            } else if (activity.isFinishing()) {
                ActivityController<? extends Activity> closed = SCREENS.pop().pause();
                while (!SCREENS.isEmpty() && SCREENS.peek().get().isFinishing()) {
                    SCREENS.pop().destroy(); // closed while under it
                }
                if (SCREENS.isEmpty()) {
                    closed.stop().destroy();
                    printToasts();
                    return null;
                }
                activity = SCREENS.peek().restart().resume().get();
                closed.stop().destroy();
                System.out.println("== back to " + activity.getClass().getName());
            } else {
                break;
            }
        }
        printToasts();
        return activity;
    }

    /** Runs the looper and real time together for -Dstart.wait ms, creating and starting the services started meanwhile. */
    private static void settle() throws Exception {
        long wait = Long.getLong("start.wait", 3000);
        for (long waited = 0; waited < wait; waited += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> service = SERVICES.get(name);
                if (service == null) {
                    System.out.println("== service " + name);
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(type, started).create();
                    SERVICES.put(name, service);
                }
                service.startCommand(0, SERVICES.size());
            }
            Intent stopped;
            while ((stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = SERVICES.remove(stopped.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
        }
    }

    /** Prints the toasts shown since the last time. */
    private static void printToasts() {
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Object text = ReflectionHelpers.getField(Shadows.shadowOf(toasts.get(toastsPrinted)), "text");
            System.out.println("== toast " + text);
        }
    }

    /** The shown windows from the activity's own on: its window, then dialogs, dialog fragments and popups over it. */
    private static List<View> windowsOf(Activity activity) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> windows = new ArrayList<>();
        for (String rootName : global.getViewRootNames()) {
            View view = global.getRootView(rootName);
            if (view == activity.getWindow().getDecorView()) {
                windows.clear();
            }
            if (view != null && view.isShown()) {
                windows.add(view);
            }
        }
        return windows;
    }

    /** The view of that id in the top-most window that holds one. */
    private static View findInWindows(Activity activity, int id) {
        List<View> windows = windowsOf(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Clicks what shows the text (a list row, a tab, a button), in the top-most window that shows it. */
    private static void clickText(Activity activity, String text) {
        List<View> windows = windowsOf(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            windows.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                    if (view.getParent() instanceof android.widget.AdapterView) { // a list row: the list's item click (choice)
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                        int at = list.getPositionForView(view);
                        list.performItemClick(view, at, list.getItemIdAtPosition(at));
                        return;
                    }
                    while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                    return;
                }
            }
        }
        throw new IllegalStateException("nothing shows " + text + " on " + activity.getClass().getName());
    }

    private static int idOf(android.content.Context app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            System.out.println("(page) " + ((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
