package app.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem;
import config.CategoryConfig;

@RunWith(RobolectricTestRunner.class)
public class KdsSettingsTest {

    @After
    public void resetStatics() {
        CategoryConfig.clearCache();
        KdsRuntimeState.processType = 1;
        KdsRuntimeState.timeoutMinute = "";
    }

    @Test
    public void settingsAreStoredAsTextAndSurviveAReload() {
        KdsSettings.setTimeoutMinute("12");
        KdsSettings.setTakeOutDishPrint(false);
        KdsSettings.setProcessType(3);

        ConfigStore.reload(RuntimeEnvironment.getApplication());

        assertEquals("12", KdsSettings.getTimeoutMinute());
        assertFalse(KdsSettings.isTakeOutDishPrint());
        assertEquals("0", ConfigStore.getValue("TakeOutDishPrint"));
        assertEquals(3, KdsSettings.getProcessType());
    }

    @Test
    public void dishOverTimeTakesThePositiveMinutesOfTheDevicesProcess() {
        KitchenProductItem item = new KitchenProductItem();
        item.setKdsProcessProductStr("{\"plateDishOverTime\":\"8\",\"cookDishOverTime\":\"0\"}");
        KdsRuntimeState.timeoutMinute = "";
        KdsRuntimeState.processType = 1;
        // process overtime off: global minutes, "20" while they are unset
        assertEquals("20", KdsSettings.getDishOverTime(item));

        ConfigStore.put("category.processOverTimeEnabled", "1");
        CategoryConfig.reload();
        KdsRuntimeState.timeoutMinute = "15";
        assertEquals("8", KdsSettings.getDishOverTime(item));
        KdsRuntimeState.processType = 2;
        assertEquals("15", KdsSettings.getDishOverTime(item));
    }

    @Test
    public void labelTypeMaskIsABitTest() {
        assertTrue(KdsSettings.hasPrintLabelType(1));
        assertTrue(KdsSettings.hasPrintLabelType(8));
        assertFalse(KdsSettings.hasPrintLabelType(4));

        KdsSettings.setV2PickDishPrintLabelTypeMask(2);
        assertTrue(KdsSettings.hasPrintLabelType(2));
        assertFalse(KdsSettings.hasPrintLabelType(1));
    }

    @Test
    public void loadSettingsCopiesTheStoreAndProcessType4ForcesOrderMerge() {
        KdsSettings.setProcessType(4);
        KdsSettings.setOrderSaveDay(5);
        assertFalse(KdsSettings.isProductMergeInOrder());

        KdsRuntimeState.loadSettings();

        assertEquals(4, KdsRuntimeState.processType);
        assertEquals(5, KdsRuntimeState.orderSaveDay);
        assertTrue(KdsSettings.isProductMergeInOrder());
    }
}
