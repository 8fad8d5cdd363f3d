/*
 * Drives KdsVoiceReminder.remind four times while switching config flags, and checks the status
 * that each call reports to the CloudServer. Setup resets the local database, starts the cloud
 * server and signs in as the demo account. It then stores one table with uid 501, so every other
 * table uid is unknown. The events are sorted by syncId before comparing, because the await only
 * checks that four arrived and not the order they arrived in.
 */
package app.kds2;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.kds.ConfigStore;
import cloudstub.CloudServer;
import cloudstub.CloudTestSupport;
import cn.valririo.www.vo.SdkRestaurantTable;
import kitchen.LocalDatabase;
import kitchen.RestaurantTableDao;

/** Each voice reminder reports one outcome: switched off, table unknown, or spoken. */
@RunWith(RobolectricTestRunner.class)
public class KdsVoiceReminderTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        LocalDatabase.reset();
        cloud = CloudTestSupport.startCloud();
        CloudTestSupport.signedInAsDemo();
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setUid(501);
        RestaurantTableDao.INSTANCE.replaceAll(Collections.singletonList(table));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void outcomesFollowTheSwitchesAndTheTable() {
        // The master switch has not been set yet, so this call reports MASTER_SWITCH_OFF even
        // though table 501 exists.
        KdsVoiceReminder.remind(501, VoiceReminderType.QUICK, "t", 1, 0, false);
        ConfigStore.put("kds_voice_reminder_enabled", "1");
        // The master switch is now on, but 777 is not among the stored tables, so this call
        // reports TABLE_NOT_FOUND.
        KdsVoiceReminder.remind(777, VoiceReminderType.QUICK, "t", 2, 0, false);
        ConfigStore.put("kds_voice_reminder_quick_enabled", "0");
        // The master switch is on and the table exists, but the QUICK type switch is 0, so this
        // call reports TYPE_SWITCH_OFF.
        KdsVoiceReminder.remind(501, VoiceReminderType.QUICK, "t", 3, 0, false);
        ConfigStore.put("kds_voice_reminder_quick_enabled", "1");
        KdsVoiceReminder.remind(501, VoiceReminderType.QUICK, "t", 4, 0, false);
        CloudTestSupport.await(() -> cloud.getEvents().size() == 4);
        // Sorting on syncId removes any dependence on arrival order before the statuses are read
        // out.
        List<String> outcomes = cloud.getEvents().stream().sorted((a, b) -> a.get("syncId").getAsString().compareTo(b.get("syncId").getAsString()))
                .map(e -> e.get("status").getAsString()).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList("MASTER_SWITCH_OFF", "TABLE_NOT_FOUND", "TYPE_SWITCH_OFF", "PLAY_REQUESTED"), outcomes);
    }
}
