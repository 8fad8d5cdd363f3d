/*
 * Tests for the KDS upgrade check, run under Robolectric against a loopback cloud replacement.
 * Each test starts that replacement, signs in as the demo account, clears FileProvider's cached
 * roots and builds the welcome screen in relogin mode. A test then edits the account's cloud data
 * by adding an upgrade offer or changing the stored password, runs checkUpdate, and turns the main
 * looper until a dialog or toast appears.
 */
package app.kds2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

@RunWith(RobolectricTestRunner.class)
public class KdsUpgradeCheckerTest {
    private CloudServer cloud;
    private WelcomeActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        CloudTestSupport.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("relogin", true)).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one on a new free
        // port.
        cloud.stop();
    }

    /**
     * Returns the first WarningDialogFragment whose view has been inflated, or null. A fragment
     * that is added but has no view yet is skipped, so await keeps looping until the dialog is
     * actually shown.
     */
    private WarningDialogFragment shownWarning() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WarningDialogFragment && f.getView() != null) {
                return (WarningDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void quietOfferDownloadsThenAsksToInstall() {
        JsonObject offer = new JsonObject();
        offer.addProperty("clientType", "ANDROID_PAD_KDSV2POSPALFOOD");
        offer.addProperty("edition", "9");
        offer.addProperty("expiredDateTime", "2099-12-31 23:59:59");
        offer.addProperty("quiet", 1);
        offer.addProperty("file", "kds-update.apk");
        cloud.account("demo").getAsJsonArray("upgrades").add(offer);

        // Passing false takes the non-manual path, which for a quiet offer is expected to download
        // first and only then prompt to install.
        KdsUpgradeChecker.UpgradeCheckerFactory.create(activity, "kdsV2PospalFood").checkUpdate(false);
        CloudTestSupport.await(() -> shownWarning() != null);

        WarningDialogFragment prompt = shownWarning();
        assertEquals("新版本已下载完成，是否安装？",
                ((TextView) prompt.getView().findViewById(R.id.warning_message_tv)).getText().toString());
        prompt.getView().findViewById(R.id.warning_confirm_tv).performClick();
        // Robolectric records the install intent instead of launching it, so the test can read its
        // action and APK MIME type.
        Intent install = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void manualCheckWithoutOfferSaysUpToDate() {
        KdsUpgradeChecker.UpgradeCheckerFactory.create(activity, "kdsV2PospalFood").checkUpdate(true);
        CloudTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSignatureIsRefused() {
        // The password stored in the cloud no longer matches the signed-in user's 123456, so the
        // check is expected to fail.
        cloud.account("demo").addProperty("password", "changed");
        KdsUpgradeChecker.UpgradeCheckerFactory.create(activity, "kdsV2PospalFood").checkUpdate(true);
        CloudTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查新版本失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shownWarning() == null);
    }
}
