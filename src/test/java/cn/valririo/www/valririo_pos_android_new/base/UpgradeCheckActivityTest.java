/*
 * Runs UpgradeCheckActivity against a local cloud server with the demo account signed in, after
 * clearing remembered FileProvider roots. shownWarning scans the fragment manager for a
 * WarningDialogFragment whose view exists, and the tests poll it until the upgrade prompt appears.
 * The first test reads the prompt's message and button, confirms, and waits for a package-install
 * intent started from the application. The second test points the app at a second server whose
 * data is rewritten so that version/get/ returns 1.10.0 while the installed version is 1.9.0, and
 * expects a prompt.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import api.PayConstants;
import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        // Drops FileProvider roots remembered across tests, so each test starts without them.
        CloudTestSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Returns null until a warning fragment exists and has its view; the getView() != null check
     * keeps callers from reading text views of a dialog that has not been created yet.
     */
    private static WarningDialogFragment shownWarning(UpgradeCheckActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WarningDialogFragment && f.getView() != null) {
                return (WarningDialogFragment) f;
            }
        }
        return null;
    }

    /** No offer for the account: the edition's version from version/get/ is offered, downloaded and installed. */
    @Test
    public void withoutOfferTheEditionsNewVersionIsOfferedAndInstalled() {
        UpgradeCheckActivity activity = Robolectric.buildActivity(UpgradeCheckActivity.class).setup().get();
        CloudTestSupport.await(() -> shownWarning(activity) != null);

        WarningDialogFragment prompt = shownWarning(activity);
        assertEquals("问题修复", ((TextView) prompt.getView().findViewById(R.id.warning_message_tv)).getText().toString());
        assertEquals("立即更新", ((TextView) prompt.getView().findViewById(R.id.warning_confirm_tv)).getText().toString());
        prompt.getView().findViewById(R.id.warning_confirm_tv).performClick();

        // The install intent is started from the application context, not the activity, so the
        // application's shadow is the one polled.
        CloudTestSupport.await(() -> Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // ACTION_VIEW with the APK MIME type is the standard intent for handing a package file to
        // the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** 1.10.0 from version/get/ is newer than the installed 1.9.0. */
    @Test
    public void aVersionPartOfTwoDigitsIsNewerThanOneOfOneDigit() throws Exception {
        // Copies the shared cloud data file to a temp file and swaps only the version number
        // there, so the shared file stays unchanged for the other tests.
        File data = File.createTempFile("cloud-data", ".json");
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/cloud-data.json").toPath()), UTF_8)
                .replace("\"number\": \"1.0.0\"", "\"number\": \"1.10.0\"").getBytes(UTF_8));
        // Port 0 lets the system pick a free port; the app is then pointed at this server by
        // writing its base URL to ConfigStore and reloading PayConstants.
        CloudServer newer = new CloudServer(data, new File("stubs/cloud-files"));
        newer.start(0);
        ConfigStore.put(PayConstants.BASE_URL_SETTING, newer.getBaseUrl());
        PayConstants.reload();
        // Sets the installed versionName seen through the package manager to 1.9.0. A plain string
        // comparison would rank "1.9.0" above "1.10.0" because '9' > '1', so the prompt appears
        // only if the parts are compared as numbers (10 > 9).
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.0";
        try {
            UpgradeCheckActivity activity = Robolectric.buildActivity(UpgradeCheckActivity.class).setup().get();
            CloudTestSupport.await(() -> shownWarning(activity) != null);
        } finally {
            newer.stop();
        }
    }
}
