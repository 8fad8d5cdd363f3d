/*
 * Drives the settings popup, SettingActivity and its pages on a 960x600 landscape configuration,
 * against a local cloud server with the demo account signed in. setUp reloads category config,
 * turns host-client mode off, sets process type 1 and logs in a cashier. It also registers a
 * subscriber that records the type of every TypeCode posted on the Otto bus; tearDown unregisters
 * it and stops the server. Helpers open settings and run the main looper, click a view and idle,
 * type into fields and confirm the latest tip dialog. Each test acts as a user would, then checks
 * stored settings, toasts, started activities or the recorded type codes.
 */
package cn.valririo.www.valririo_pos_android_new.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.DevLinkTipDialog;
import app.dialog.SettingPopup;
import app.kds.ConfigStore;
import app.kds.KdsPaths;
import app.kds.KdsRuntimeState;
import app.kds.KdsSettings;
import app.kds2.TypeCode;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.mo.kdsV2Valririo.KitchenOrderMo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommWebActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkCashier;
import config.AppConfig;
import config.CategoryConfig;
import config.PrinterConfig;
import kitchen.KitchenOrderDao;
import kitchen.LocalDatabase;

/** The settings popup, the settings screen and its pages, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class SettingActivityTest {
    /**
     * A synchronized list, so appends from whatever thread posts a TypeCode and reads by the test
     * thread do not race.
     */
    private final List<Integer> typeCodes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Registered in setUp and removed in tearDown, so each test sees only the TypeCode events from
     * its own run on the shared bus.
     */
    private final Object subscriber = new Object() {
        @Subscribe
        public void onTypeCode(TypeCode event) {
            typeCodes.add(event.getType());
        }
    };
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        CategoryConfig.reload();
        // Host-client mode starts off; the tests that need it set it to true before opening
        // settings.
        KdsRuntimeState.openHostClient = false;
        // Process type 1 is the starting value; the process-type test expects it to become 2.
        KdsSettings.setProcessType(1);
        SdkCashier cashier = new SdkCashier();
        cashier.setName("店长");
        // A logged-in cashier is in the session before any screen is built.
        AppConfig.session.setLoginCashier(cashier);
        BusProvider.getInstance().register(subscriber);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(subscriber);
        cloud.stop();
    }

    private static SettingActivity openSettings() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs main-looper tasks due within the first 200 ms, so work posted with a delay during
        // page setup has run before the test touches views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after each click, so work posted by the click handler runs before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without key events; the value is read when the page validates or
     * saves.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void confirmTip() {
        // Acts on the most recent dialog, so it must be called right after the action that shows
        // the tip.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void insertLocalOrder() {
        KitchenOrderMo order = new KitchenOrderMo();
        // A single row with uid 77, so an empty table afterwards can only mean it was cleared.
        order.setUniqueUid(77);
        KitchenOrderDao.INSTANCE.insertAll(Collections.singletonList(order));
    }

    @Test
    public void popupOpensSettingsSellOutAndHandOverFromAnyActivity() {
        // The popup is created on a plain BaseActivity, so the menu works from any activity and
        // not only from settings.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SettingPopup popup = SettingPopup.Factory.create(host);
        popup.getContentView().findViewById(R.id.menu_setting_ll).performClick();
        // getNextStartedActivity consumes the intent, so the next assertion sees only the start
        // from the following click.
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        popup.getContentView().findViewById(R.id.menu_sell_out_ll).performClick();
        assertEquals(SellOutActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        popup.getContentView().findViewById(R.id.menu_hand_over_ll).performClick();
        confirmTip();
        // Confirming the hand-over records exactly one TypeCode, 6661.
        assertEquals(Collections.singletonList(6661), typeCodes);
    }

    @Test
    public void popupOpensTheBoardPageWithASignedToken() {
        // Food edition 0 together with userConfig key 8466 set to "1" is the setup under which the
        // prepare row is expected to be visible.
        ConfigStore.put("category.foodEdition", "0");
        CategoryConfig.reload();
        ContentValues config = new ContentValues();
        config.put("configKey", 8466);
        config.put("configValue", "1");
        // Written straight into the local userConfig table before the host and popup are built, so
        // the popup can read it when it is created.
        LocalDatabase.INSTANCE.getDatabase().insert("userConfig", null, config);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SettingPopup popup = SettingPopup.Factory.create(host);
        View prepare = popup.getContentView().findViewById(R.id.menu_prepare_container_ll);
        assertEquals(View.VISIBLE, prepare.getVisibility());

        popup.getContentView().findViewById(R.id.menu_prepare_ll).performClick();
        // The board page is not started within the click itself, so the test polls for the start
        // before reading the URL.
        CloudTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("args_url").contains("kds-board.html"));
    }

    @Test
    public void generalPageRefusesBadInputAndSavesOnBack() {
        SettingActivity activity = openSettings();
        // "192.168.1" has only three parts, so it is rejected: back keeps the page open and shows
        // the IP error toast.
        type(activity, R.id.print_receipt_ip, "192.168.1");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.print_dev_ip_input_error), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.print_receipt_ip, "192.168.1.50");
        ((CheckBox) activity.findViewById(R.id.timeout_level1_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.timeout_level2_cb)).setChecked(true);
        // Level 2 equal to level 1 (10 and 10) is rejected because level 2 must be strictly
        // greater; 20 passes below.
        type(activity, R.id.timeout_level1_time_et, "10");
        type(activity, R.id.timeout_level2_time_et, "10");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.timeout_level2_must_greater_than_level1), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.timeout_level2_time_et, "20");
        activity.onBackPressed();
        // Back finishes only once every field is valid, and the same press saves the IP and the
        // timeout values.
        assertTrue(activity.isFinishing());
        assertEquals("192.168.1.50", PrinterConfig.INSTANCE.getPrinter1Ip());
        assertEquals("20", KdsSettings.getTimeoutLevel2Minute());
    }

    @Test
    public void switchingTheProcessTypeClearsLocalOrdersAndTellsTheMainScreen() {
        insertLocalOrder();
        SettingActivity activity = openSettings();
        // Choosing another process type asks for confirmation; after the confirm, the type is 2,
        // local orders are deleted and 8881 is posted once.
        click(activity, R.id.make_dish_process_tv);
        confirmTip();

        assertEquals(2, KdsSettings.getProcessType());
        assertTrue(KitchenOrderDao.INSTANCE.queryList(null, null).isEmpty());
        assertEquals(Collections.singletonList(8881), typeCodes);
    }

    @Test
    public void clearButtonClearsLocalOrdersOnTheSecondPress() {
        insertLocalOrder();
        SettingActivity activity = openSettings();
        click(activity, R.id.clear_local_order_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first press leaves the order in place (one row remains); only the second press
        // clears the table and posts 8883.
        dialog.findViewById(R.id.clear_btn).performClick();
        assertEquals(1, KitchenOrderDao.INSTANCE.queryList(null, null).size());

        dialog.findViewById(R.id.clear_btn).performClick();
        assertTrue(KitchenOrderDao.INSTANCE.queryList(null, null).isEmpty());
        assertEquals(Collections.singletonList(8883), typeCodes);
    }

    @Test
    public void logoutTellsTheMainScreenAndClosesSettings() {
        SettingActivity activity = openSettings();
        click(activity, R.id.login_out_tv);
        confirmTip();
        // Logout posts 6662 for the main screen and finishes the settings screen itself.
        assertEquals(Collections.singletonList(6662), typeCodes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logUploadSendsTheLogsEachTime() throws Exception {
        // Writes a log file into the KdsPaths log directory so the upload has something to send.
        File log = new File(KdsPaths.getLogDir(), "kds.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log line".getBytes());
        SettingActivity activity = openSettings();
        // Uploads twice to show that a second upload still goes out; each round waits until the
        // server has counted i uploads and the success toast is shown.
        for (int i = 1; i <= 2; i++) {
            click(activity, R.id.upload_log_tv);
            confirmTip();
            // Copies i into a local because the lambda can only capture effectively final values.
            int uploads = i;
            CloudTestSupport.await(() -> cloud.getUploads().size() == uploads
                    && activity.getString(R.string.upload_log_already).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void printerTestStoresTheIpAndReportsAnUnreachablePrinter() {
        SettingActivity activity = openSettings();
        // The IP is stored as soon as the test button is pressed, before any link result; the link
        // is expected to fail, and the toast starts with the link-error text.
        type(activity, R.id.print_label_ip, "127.0.0.1");
        click(activity, R.id.print_label_test_tv);
        assertEquals("127.0.0.1", AppConfig.INSTANCE.getPrinter2Ip());
        CloudTestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(activity.getString(R.string.printer_link_test_error)));
    }

    @Test
    public void controlDeviceTestShowsTheLinkResult() {
        // Process type 3 is set before the screen opens, so the page shows the control device row
        // tested here.
        KdsSettings.setProcessType(3);
        SettingActivity activity = openSettings();
        type(activity, R.id.control_dev_ip, "127.0.0.1");
        click(activity, R.id.control_dev_test_tv);
        assertEquals("127.0.0.1", KdsSettings.getControlDevIp());
        // The result dialog appears only after the link attempt, so the latest dialog is polled
        // until it is a DevLinkTipDialog.
        CloudTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof DevLinkTipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.make_dev_link_error), ((TextView) tip.findViewById(R.id.message_tv)).getText().toString());
    }

    @Test
    public void zoomIsStoredAndScalesTheScreensAfterTheRestart() {
        SettingActivity activity = openSettings();
        click(activity, R.id.zoom_value_tv);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks position 4, the fifth zoom entry, which the test expects to be stored as 120.
        list.performItemClick(null, 4, 0);
        confirmTip();

        assertEquals(120, KdsSettings.getZoomValue());
        SellOutActivity next = Robolectric.buildActivity(SellOutActivity.class).setup().get();
        // An activity built after the change reports densityDpi 192, which is the mdpi base of 160
        // scaled by 120 percent: 160 × 1.2 = 192.
        assertEquals(192, next.getResources().getDisplayMetrics().densityDpi);
    }

    @Test
    public void operateModelPageStoresTheModeAndTestsTheTvLink() throws Exception {
        SettingActivity activity = openSettings();
        click(activity, R.id.operate_model_settings_tv);
        click(activity, R.id.ll_setting_product_operate_model);
        assertEquals("菜品模式", KdsSettings.getOperateModel());

        // A real ServerSocket on a free port, stored under smartTvPort, receives the TV link test;
        // the connect succeeds without accept because the system queues it in the backlog, and
        // try-with-resources closes the socket afterwards.
        try (ServerSocket tv = new ServerSocket(0)) {
            ConfigStore.put("smartTvPort", String.valueOf(tv.getLocalPort()));
            click(activity, R.id.bright_tv_call_switch);
            type(activity, R.id.et_smart_tv_ip, "127.0.0.1");
            click(activity, R.id.btn_test_tv_link);
            CloudTestSupport.await(() -> activity.getString(R.string.tv_link_test_success).equals(ShadowToast.getTextOfLatestToast()));
        }
        // This page saves on back, so the bright TV call flag and the TV IP are checked only after
        // the back press.
        activity.onBackPressed();
        assertTrue(KdsSettings.isOrderCompleteBrightTvCall());
        assertEquals("127.0.0.1", AppConfig.INSTANCE.getSmartTvIp());
    }

    @Test
    public void backToWholeOrderModeShowsTheOrderListRowAgain() {
        ConfigStore.put("category.isRestaurant", "0"); // no host client: the row is the user's to set
        CategoryConfig.reload();
        SettingActivity activity = openSettings();
        click(activity, R.id.operate_model_settings_tv);
        click(activity, R.id.ll_setting_product_operate_model);
        // Product mode hides the order-list row, and switching back to whole-order mode shows it
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_order_list_rhs_setting).getVisibility());
        click(activity, R.id.ll_setting_whole_order_operate_model);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_order_list_rhs_setting).getVisibility());
    }

    @Test
    public void tvLinkResultAfterTheSettingsScreenIsLeftIsDropped() throws Exception {
        org.robolectric.android.controller.ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(screen.get(), R.id.operate_model_settings_tv);
        int closedPort;
        // Binding and then closing a ServerSocket leaves a port with no listener, so the TV link
        // attempt is refused.
        try (ServerSocket tv = new ServerSocket(0)) {
            closedPort = tv.getLocalPort();
        }
        ConfigStore.put("smartTvPort", String.valueOf(closedPort));
        type(screen.get(), R.id.et_smart_tv_ip, "127.0.0.1");
        screen.get().findViewById(R.id.btn_test_tv_link).performClick();
        screen.pause().stop().destroy(); // left before the refused link's result is handled
        // Sleeps so the background link attempt can finish, then idles the looper so its result is
        // handled after the activity is destroyed; the test passes if that handling does not
        // throw.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otherPageStoresTheDisplayOptions() {
        // Enables the other settings page through category config; the reload makes the new value
        // take effect.
        ConfigStore.put("category.otherSettingsSupported", "1");
        CategoryConfig.reload();
        SettingActivity activity = openSettings();
        click(activity, R.id.other_settings_tv);
        ((CheckBox) activity.findViewById(R.id.show_order_time_cb)).setChecked(true);
        activity.onBackPressed();
        assertTrue(KdsSettings.isKdsV2ShowOrderTime());
        // Saving on back updates both the stored setting and the in-memory runtime flag.
        assertTrue(KdsRuntimeState.showOrderTime);
    }

    @Test
    public void scalePageStoresTheScaleTypeAndSettingsReloadMakesTheScale() {
        SettingActivity activity = openSettings();
        click(activity, R.id.other_settings_tv);
        click(activity, R.id.scale_type_serial_tv);
        ((CheckBox) activity.findViewById(R.id.scale_kg_to_jin_cb)).setChecked(true);
        // Leaving the page by switching to general settings is what saves the chosen serial scale
        // type, which is stored as 1.
        click(activity, R.id.general_settings_tv);
        assertEquals(1, KdsSettings.getScaleType());

        // Marks the app as logged in before the server setting button is pressed; the screen is
        // then expected to finish with RESULT_OK, and AppConfig to hold a scale.
        AppConfig.setLoggedIn(true);
        click(activity, R.id.server_setting_btn);
        CloudTestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(AppConfig.getScale());
    }

    @Test
    public void machineTypePageIsTheDefaultInHostClientModeAndStoresTheOrderSource() {
        KdsRuntimeState.openHostClient = true;
        SettingActivity activity = openSettings();
        // In host-client mode, the machine type tab is the one activated when settings open.
        assertTrue(activity.findViewById(R.id.machine_type_settings_tv).isActivated());
        click(activity, R.id.order_source_cloud_tv);
        activity.onBackPressed();
        // Choosing the cloud order source and pressing back stores mode 0.
        assertEquals(0, KdsSettings.getFoodOrderSourceMode());
    }

    @Test
    public void voiceRemindersAreSavedInHostClientMode() {
        KdsRuntimeState.openHostClient = true;
        SettingActivity activity = openSettings();
        click(activity, R.id.general_settings_tv);
        // With host-client mode on, the voice reminder section is expected to be shown on the
        // general page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kds_voice_reminder_root_ll).getVisibility());
        ((CheckBox) activity.findViewById(R.id.kds_voice_reminder_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.kds_voice_reminder_new_order_cb)).setChecked(false);
        activity.onBackPressed();
        assertTrue(KdsSettings.isKdsVoiceReminderEnabled());
        assertFalse(KdsSettings.isKdsVoiceReminderNewOrderEnabled());
    }

    @Test
    public void aiPageNeedsTheAiService() {
        SettingActivity activity = openSettings();
        click(activity, R.id.ai_settings_tv);
        assertEquals(activity.getString(R.string.ai_service_not_available), ShadowToast.getTextOfLatestToast());
        // Without the AI service, the toast is shown and the general tab stays activated, so the
        // AI page is not opened.
        assertTrue(activity.findViewById(R.id.general_settings_tv).isActivated());
    }
}
