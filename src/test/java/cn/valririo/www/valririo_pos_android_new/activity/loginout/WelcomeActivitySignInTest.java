/*
 * Signs in through the WelcomeActivity form against a local CloudServer and checks what a
 * successful sign-in stores: the account in AppConfig, the cashier in KdsSettings, the current
 * user in AppSettings, and the session key in ConfigStore. The session is cleared before and after
 * each test because it lives in static state that would otherwise carry into other tests. Sign-in
 * replies arrive asynchronously, so each test waits until message_tv leaves "登录中…" before it
 * asserts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.kds.ConfigStore;
import app.kds.KdsSettings;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import config.AppConfig;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivitySignInTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        AppConfig.clearSession();
    }

    @After
    public void tearDown() {
        AppConfig.clearSession();
        cloud.stop();
    }

    /**
     * Builds the activity with "relogin" set to true, which, as the restart test shows, keeps it
     * from signing in on its own. It then fills account, password and job number and presses
     * login; the caller has to await the reply.
     */
    private WelcomeActivity signIn(String account, String password, String jobNumber) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("relogin", true)).setup().get();
        ((TextView) activity.findViewById(R.id.account_et)).setText(account);
        ((TextView) activity.findViewById(R.id.password_et)).setText(password);
        ((TextView) activity.findViewById(R.id.job_number_et)).setText(jobNumber);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    private static String message(WelcomeActivity activity) {
        return ((TextView) activity.findViewById(R.id.message_tv)).getText().toString();
    }

    @Test
    public void signInFillsTheSession() {
        WelcomeActivity activity = signIn("demo", "123456", "2001");
        CloudTestSupport.await(() -> !message(activity).equals("登录中…"));

        assertEquals("登录成功", message(activity));
        assertEquals("demo", AppConfig.loginAccount.getAccount());
        // The expected user id, company and cashier name are the values the CloudServer returns
        // for the demo account with job number 2001.
        assertEquals(1001, AppConfig.loginAccount.getUserId());
        assertEquals("示例餐厅", AppConfig.loginAccount.getCompany());
        // Only the length of the access token is fixed at 32; its value differs on each sign-in,
        // as the restart test shows.
        assertEquals(32, AppConfig.loginAccount.getValririoTocken().getAccessToken().length());
        assertEquals("厨师", KdsSettings.getLoginCashier().getName());
        // assertSame checks that AppSettings hands out the very object held in AppConfig, not an
        // equal copy.
        assertSame(AppConfig.loginAccount, AppSettings.getCurrentUser());
        assertNotNull(ConfigStore.getValue("sessionKey"));
        // the account's authorisation ids, as the reports screen checks them
        assertEquals(6, AppConfig.loginAccount.getAuthIds().size());
        assertTrue(AppConfig.hasPermission(1765851439923874387L));
    }

    @Test
    public void restartSignsInAgainByItselfButAfterLogoutWaitsForTheForm() {
        WelcomeActivity first = signIn("demo", "123456", "2001");
        CloudTestSupport.await(() -> !message(first).equals("登录中…"));
        String firstToken = AppConfig.loginAccount.getValririoTocken().getAccessToken();

        // Built without the "relogin" extra, the activity signs in again by itself using the
        // stored session, and the new access token must differ from the first.
        WelcomeActivity restarted = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CloudTestSupport.await(() -> message(restarted).equals("登录成功"));
        assertFalse(firstToken.equals(AppConfig.loginAccount.getValririoTocken().getAccessToken()));
        assertEquals("厨师", AppConfig.session.getLoginCashier().getName());

        // With "relogin" set the activity waits for the form, so its message stays empty and no
        // sign-in starts.
        WelcomeActivity afterLogout = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("relogin", true)).setup().get();
        assertEquals("", message(afterLogout));
    }

    @Test
    public void refusedSignInShowsTheCloudsMessageAndFillsNothing() {
        // A wrong password is refused even with an empty job number, and an unknown job number is
        // refused even with the right password.
        WelcomeActivity wrongPassword = signIn("demo", "wrong", "");
        CloudTestSupport.await(() -> !message(wrongPassword).equals("登录中…"));
        assertEquals("账号或密码错误", message(wrongPassword));

        WelcomeActivity unknownCashier = signIn("demo", "123456", "9999");
        CloudTestSupport.await(() -> !message(unknownCashier).equals("登录中…"));
        assertEquals("收银员工号不存在", message(unknownCashier));
        // The session was cleared in setUp and both attempts were refused, so nothing was signed
        // in.
        assertFalse(AppConfig.isLoggedIn());
    }
}
