/*
 * Tests the host-client setup screens under Robolectric: SelectKdsHostSetupActivity finding a
 * host, becoming a host, or taking a typed IP; IpAddressResolver; SelectOrderSourceActivity saving
 * its choices; and KdsOperateDialog handing back a role. A second LanSyncController in the same
 * process plays the other KDS. Because KdsSettings is shared by both controllers, otherKdsIsHost
 * resets this side's role after starting the host. Every activity is opened through open() so that
 * tearDown can destroy it, and the other controller and the session are released after each test.
 */
package cn.valririo.www.valririo_pos_android_new.main.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.kds.ConfigStore;
import app.kds.KdsSettings;
import app.kds.kitchen.IpAddressResolver;
import app.kds.kitchen.KdsOperateDialog;
import app.kds2.BasePopupDialog;
import cn.valririo.www.mo.kdsV2Valririo.LanSyncRole;
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsProcess;
import cn.leapad.valririo.sync.entity.SyncRestaurantKdsStation;
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;
import cn.valririo.www.vo.SdkCashier;
import config.AppConfig;
import kitchen.KdsStationTable;
import kitchen.SyncRestaurantKdsProcessDao;
import sync.LanSyncController;
import sync.LanSyncControllerTest;

/** The setup wizard of host-client mode: host setup, then order source; the other KDS is a second controller. */
@RunWith(RobolectricTestRunner.class)
public class SelectKdsHostSetupActivityTest {
    /**
     * The empty anonymous callback compiles only because LanSyncCallback has no abstract methods;
     * this controller is used only to start a host.
     */
    private final LanSyncController otherKds = new LanSyncController(null, new LanSyncController.LanSyncCallback() {});
    /**
     * Holds every activity controller a test opens, in opening order, so that tearDown can destroy
     * all of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before any screen or host starts.
        LanSyncControllerTest.lanOnLoopback();
        SdkCashier cashier = new SdkCashier();
        cashier.setName("厨师");
        cashier.setJobNumber("2001");
        AppConfig.session.setLoginCashier(cashier);
    }

    @After
    public void tearDown() {
        screens.forEach(ActivityController::destroy);
        otherKds.release();
        AppConfig.clearSession();
    }

    /** The other KDS is the host; this one has no role yet (one process holds both settings). */
    private void otherKdsIsHost() {
        // The settings are cleared after startHost, so this side starts with no role and no host
        // IP even if starting the host stored them.
        otherKds.startHost();
        KdsSettings.setLanSyncRole("NONE");
        KdsSettings.setLanSyncHostIp("");
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start and resume before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock included, until [done] holds (at most 10 s). */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void findsTheHostAndGoesOnToTheOrderSource() {
        otherKdsIsHost();
        SelectKdsHostSetupActivity screen = open(SelectKdsHostSetupActivity.class);
        assertEquals("厨师 2001", text(screen, R.id.tv_cashier));

        // Discovery runs in the background, so the pill text is polled until it shows a
        // connection.
        await(() -> text(screen, R.id.tv_pill_text).equals("已连接"));
        assertEquals("127.0.0.1", text(screen, R.id.tv_host_ip));
        assertEquals("已找到 KDS 主机", text(screen, R.id.tv_discover_result));
        // Finding the host sets this side's role to CLIENT before anything is tapped.
        assertEquals("CLIENT", KdsSettings.getLanSyncRole());
        assertTrue(screen.findViewById(R.id.ib_next).isEnabled());

        // Next switches on the host-client setting, starts the order-source screen and finishes
        // the setup screen.
        screen.findViewById(R.id.ib_next).performClick();
        assertTrue(KdsSettings.isOpenHostClientSetting());
        assertEquals(SelectOrderSourceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutHostItSearchesUntilThisKdsIsSetAsHost() {
        SelectKdsHostSetupActivity screen = open(SelectKdsHostSetupActivity.class);
        // No host runs in this test, so discovery ends in "未找到" and the tip shows a retry
        // countdown.
        await(() -> text(screen, R.id.tv_pill_text).equals("未找到"));
        assertTrue(text(screen, R.id.tv_discover_tip).startsWith("3 秒后自动重试"));

        // Starting as host is confirmed by a toast that arrives asynchronously. After that the
        // role is HOST, Next is enabled, and the start button is disabled so that it cannot be
        // tapped twice.
        screen.findViewById(R.id.tv_start_as_host).performClick();
        await(() -> "KDS 主机启动成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("本机", text(screen, R.id.tv_pill_text));
        assertEquals("HOST", KdsSettings.getLanSyncRole());
        assertTrue(screen.findViewById(R.id.ib_next).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_start_as_host).isEnabled());
    }

    @Test
    public void manualIpIsCheckedThenConnected() throws Exception {
        otherKdsIsHost();
        // Discovery goes to a port where nobody answers, so only the typed IP reaches the host.
        try (java.net.DatagramSocket silent = new java.net.DatagramSocket(0)) {
            ConfigStore.put("lan_sync_discovery_port", String.valueOf(silent.getLocalPort()));
        }
        SelectKdsHostSetupActivity screen = open(SelectKdsHostSetupActivity.class);

        screen.findViewById(R.id.tv_input_host_ip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.et_host_ip);
        // An address with three parts is refused with a toast, and the dialog stays open so that
        // the input can be corrected.
        ip.setText("127.0.0");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("IP地址输入有误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ip.setText("127.0.0.1");
        // A full address closes the dialog, the connection then follows asynchronously, and the
        // address is saved as the host IP.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        await(() -> text(screen, R.id.tv_pill_text).equals("已连接"));
        assertEquals("127.0.0.1", KdsSettings.getLanSyncHostIp());
    }

    @Test
    public void ipInputTakesAFullAddressOrTheLastPartOfTheLocalOne() {
        assertEquals("192.168.1.5", IpAddressResolver.INSTANCE.resolve(" 5 ", "192.168.1.20"));
        assertEquals("10.0.0.9", IpAddressResolver.INSTANCE.resolve("10.0.0.9", "192.168.1.20"));
        // Null is returned for a last part of 255 in either form, for an empty local address, and
        // for input with a sign character.
        assertNull(IpAddressResolver.INSTANCE.resolve("255", "192.168.1.20"));
        assertNull(IpAddressResolver.INSTANCE.resolve("10.0.0.255", "192.168.1.20"));
        assertNull(IpAddressResolver.INSTANCE.resolve("5", ""));
        assertNull(IpAddressResolver.INSTANCE.resolve("+5", "192.168.1.20"));
    }

    @Test
    public void orderSourceIsSavedAndTheSetupIsThenSkipped() {
        // Three processes, the middle one flagged deleted, with sort order equal to uid.
        SyncRestaurantKdsProcess cook = process(11, "炒锅", 0);
        SyncRestaurantKdsProcess gone = process(12, "旧工序", 1);
        SyncRestaurantKdsProcess plate = process(13, "打荷", 0);
        SyncRestaurantKdsProcessDao.INSTANCE.replaceAll(Arrays.asList(cook, gone, plate));
        SyncRestaurantKdsStation station = new SyncRestaurantKdsStation();
        station.setUid(21);
        station.setName("热菜档口");
        KdsStationTable.INSTANCE.replaceAll(Arrays.asList(station));

        SelectOrderSourceActivity screen = open(SelectOrderSourceActivity.class);
        ListView processes = screen.findViewById(R.id.lv_process);
        ListView stations = screen.findViewById(R.id.lv_station);
        // Only the two processes that are not deleted are listed.
        assertEquals(2, processes.getCount());
        // Row 0 of the station list is the "全部档口" entry and is checked at start, so the one real
        // station sits at index 1.
        assertEquals("全部档口", stations.getItemAtPosition(0));
        assertEquals(0, stations.getCheckedItemPosition());
        processes.setItemChecked(0, true);
        processes.setItemChecked(1, true);
        stations.setItemChecked(1, true);
        screen.findViewById(R.id.rb_source_pos).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();

        // The checked process uids are joined with commas in list order, e.g. rows 0 and 1 give
        // "11,13"; uid 12 never appears because the deleted process is not listed.
        assertEquals("11,13", KdsSettings.getSelectedProcessUids());
        assertEquals(21, KdsSettings.getSelectedStationUid());
        // Source mode 0 is what the rb_source_pos choice stores.
        assertEquals(0, KdsSettings.getFoodOrderSourceMode());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainFoodActivity.class.getName(), next.getComponent().getClassName());

        // Once the order source has been saved, opening the host setup screen again starts
        // SelectOrderSourceActivity at once.
        SelectKdsHostSetupActivity setup = open(SelectKdsHostSetupActivity.class);
        assertEquals(SelectOrderSourceActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void operateDialogShowsTheStateAndHandsBackTheChosenRole() {
        // The role is set before the dialog is created, so the status text reads it as CLIENT
        // (分机).
        KdsSettings.setLanSyncRole("CLIENT");
        List<Intent> results = new ArrayList<>();
        KdsOperateDialog dialog = KdsOperateDialog.Companion.create(open(SelectOrderSourceActivity.class));
        dialog.setLanRoleSwitchCallback(new BasePopupDialog.DialogCallback() {
            @Override public void onResult(Intent intent) { results.add(intent); }
            @Override public void onCancel() { }
        });
        dialog.show();
        // With role CLIENT and the third flag set, the dialog shows the searching text asserted
        // next.
        dialog.updateStatus(false, false, true, false);
        assertEquals("当前：分机，正在搜索主机...", ((TextView) dialog.findViewById(R.id.tv_lan_state)).getText().toString());

        // Tapping the none role hands back an Intent whose "type" extra is LanSyncRole.NONE,
        // stores "NONE" in settings and dismisses the dialog.
        dialog.findViewById(R.id.tv_role_none).performClick();
        assertEquals(LanSyncRole.NONE, results.get(0).getSerializableExtra("type"));
        assertEquals("NONE", KdsSettings.getLanSyncRole());
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a process row whose sort order equals its uid; deleted is stored as the isDeleted
     * flag.
     */
    private static SyncRestaurantKdsProcess process(long uid, String name, int deleted) {
        SyncRestaurantKdsProcess process = new SyncRestaurantKdsProcess();
        process.setUid(uid);
        process.setName(name);
        process.setSortOrder((int) uid);
        process.setIsDeleted(deleted);
        return process;
    }
}
