/*
 * Checks that pressing login with an account but an empty password shows "请输入账号和密码" in message_tv
 * and leaves the activity open. No CloudServer is started, so the check has to happen before any
 * network call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void signInWithoutPasswordShowsErrorAndStays() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ((TextView) activity.findViewById(R.id.account_et)).setText("demo");

        activity.findViewById(R.id.login_btn).performClick();

        assertEquals("请输入账号和密码", ((TextView) activity.findViewById(R.id.message_tv)).getText().toString());
        assertEquals(false, activity.isFinishing());
    }
}
