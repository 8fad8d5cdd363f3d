/*
 * Round-trips app state through BackupUtilKt.backupAll and restoreAll under Robolectric. Each test
 * writes state, takes a backup, then changes or deletes that state, restores, and checks what came
 * back. The first test covers the options preferences file, the recognition counter and the local
 * printer table. The second covers the rps table.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.kds.AppPreferences;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Rps;
import config.PrinterConfig;
import kitchen.LocalUserPrinterDao;
import kitchen.LocalDatabase;
import kitchen.RpsDao;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilTest {

    @Test
    public void restoreBringsBackTheSavedOptionsAndPrintersButKeepsTheDevicesOwnKeys() {
        SharedPreferences options = RuntimeEnvironment.getApplication().getSharedPreferences("valririo.options", Context.MODE_PRIVATE);
        // TargetWidth is stored as a string, and the assertion after restore reads it back as the
        // int 1920 through AppPreferences.getTargetWidth.
        options.edit().putString("TargetWidth", "1920").commit();
        AppPreferences.setRecognitionRemainingTimes(3);
        LocalUserPrinter printer = new LocalUserPrinter();
        printer.setUid(7);
        printer.setName("热菜");
        printer.setIp("127.0.0.1");
        printer.setPrinterType(LocalUserPrinter.KITCHEN);
        LocalUserPrinterDao.getInstance().insert(printer);

        assertTrue(BackupUtilKt.backupAll());
        // These changes come after the backup. Restore must undo the width change and the printer
        // delete, but it must leave the counter at 9.
        options.edit().putString("TargetWidth", "800").commit();
        AppPreferences.setRecognitionRemainingTimes(9);
        LocalDatabase.getDatabase().delete("localUserPrinter", null, null);

        assertTrue(BackupUtilKt.restoreAll());
        assertEquals(1920, AppPreferences.getTargetWidth("1280"));
        // The counter reads 9, not the backed-up 3, so restore leaves this per-device value as the
        // device holds it.
        assertEquals(9, AppPreferences.getRemainingRecognitionTimes());
        assertEquals("热菜", PrinterConfig.getKitchenPrinters().get(0).getName());
    }

    @Test
    public void restoreBringsBackTheRemotePrintingServers() {
        Rps rps = new Rps();
        rps.setUid(3);
        rps.setName("前台");
        RpsDao.getInstance().insert(rps);

        assertTrue(BackupUtilKt.backupAll());
        LocalDatabase.getDatabase().delete("rps", null, null);

        assertTrue(BackupUtilKt.restoreAll());
        assertEquals("前台", PrinterConfig.getRpsList().get(0).getName());
    }
}
