/*
 * Runs both face-pay helpers against the stub cloud with a signed-in demo account and checks which
 * callback fires and with what text. The tests set WxPayFace.userFaceCode and FacePay.userFaceCode
 * to the face code each helper is expected to report. The callback writes its outcome into a
 * one-slot array that CloudTestSupport.await polls, and tearDown clears both static codes so one
 * test's code cannot reach the next.
 */
package cn.valririo.www.wxfacepay;

import static org.junit.Assert.assertEquals;

import com.jdpay.facepay.bridge.FacePay;
import com.tencent.wxpayface.WxPayFace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import pay.jdface.JdFacePayHelper;

@RunWith(RobolectricTestRunner.class)
public class FacePayTest {
    private CloudServer cloud;
    /**
     * A one-element array lets the anonymous callback store its result from inside the class.
     */
    private final String[] result = new String[1];
    private final WxFacePayCallBack callBack = new WxFacePayCallBack() {
        @Override
        public void payFail(String msg) {
            result[0] = "fail:" + msg;
        }

        @Override
        public void brushFaceSuccess(String faceCode, Object extra) {
            result[0] = "face:" + faceCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        // The stored pay methods are the two codes that the tests pass in.
        ConfigStore.put("customerPayMethods", "[{\"code\":-1195},{\"code\":-1197}]");
    }

    @After
    public void tearDown() {
        cloud.stop();
        WxPayFace.userFaceCode = null;
        FacePay.userFaceCode = null;
    }

    @Test
    public void wxFacePayGetsTheFaceCodeOfTheUsersFace() {
        WxPayFace.userFaceCode = "wxface-1";

        WxApiHelper.goWxFacePay(true, new BigDecimal("12.34"), new SdkCustomerPayMethod(-1195), WxApiHelper.mainScreen, callBack);

        CloudTestSupport.await(() -> result[0] != null);
        // The face code set before the call comes back through brushFaceSuccess.
        assertEquals("face:wxface-1", result[0]);
    }

    @Test
    public void wxFacePayWithoutAFaceIsCancelled() {
        // No face code is set, so the helper ends in payFail with an empty message, which reads
        // "fail:".
        WxApiHelper.goWxFacePay(true, new BigDecimal("12.34"), new SdkCustomerPayMethod(-1195), WxApiHelper.mainScreen, callBack);

        CloudTestSupport.await(() -> result[0] != null);
        assertEquals("fail:", result[0]);
    }

    @Test
    public void jdFacePayOfAWeChatMethodGetsTheFaceCode() {
        FacePay.userFaceCode = "jdface-1";

        // The -1197 method goes through JdFacePayHelper and still comes back through
        // brushFaceSuccess with FacePay's code.
        JdFacePayHelper.pay(new BigDecimal("8"), new SdkCustomerPayMethod(-1197), "0", callBack);

        CloudTestSupport.await(() -> result[0] != null);
        assertEquals("face:jdface-1", result[0]);
    }
}
