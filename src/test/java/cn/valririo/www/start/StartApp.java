package cn.valririo.www.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import api.PayConstants;
import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cn.valririo.www.hostclient.communication.HostClientConnection;
import posstub.PosServer;

/**
 * The app's start under Robolectric (its host here): {@code mvn -q test -Dtest=StartApp}.
 * Builds the manifest's launcher activity, or the one named by -Dstart.activity=full.class.Name,
 * prints the visible texts of its window and writes a picture of it to target/start.png.
 * First it brings up the cloud replacement on loopback and points the base-URL setting at it.
 * To act as a user: -Dstart.input="account_et=demo;password_et=123456;job_number_et=1001" types into the
 * views of those ids and -Dstart.click=login_btn clicks one; the screen is shown after the answers arrive.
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
        PosServer pos = PosServer.startFromSettings();
        ConfigStore.put(HostClientConnection.HOST_KEY, "127.0.0.1");
        ConfigStore.put(HostClientConnection.PORT_KEY, String.valueOf(pos.getPort()));
        System.out.println("== POS replacement: 127.0.0.1:" + pos.getPort());
        String name = System.getProperty("start.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(app, Class.forName(name));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        String input = System.getProperty("start.input", "");
        for (String pair : input.split(";")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                ((TextView) root.findViewById(idOf(app, kv[0]))).setText(kv[1]);
            }
        }
        String click = System.getProperty("start.click", "");
        if (!click.isEmpty()) {
            root.findViewById(idOf(app, click)).performClick();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null) {
                System.out.println("== started next: " + next.getComponent().getClassName());
            }
        }

        System.out.println("== " + type.getName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static int idOf(android.content.Context app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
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
