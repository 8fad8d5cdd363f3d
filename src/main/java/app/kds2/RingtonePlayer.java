/*
 * Plays a notification sound chosen by a command code: one code selects the first configured
 * ringtone index, another the second, and any other code or a stored index of 0 plays the system
 * default notification sound instead.
 */
package app.kds2;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import cn.valririo.www.app.ManagerApp;

public class RingtonePlayer {
    private static int ringtoneIndex;

    private static RingtoneManager manager;

    public static synchronized void playRingtone(int cmd) {
        ringtoneIndex = 0;
        if (cmd == 0x50) {
            ringtoneIndex = AppFlags.firstRingtoneIndex;
        } else if (cmd == 0x51) {
            ringtoneIndex = AppFlags.secondRingtoneIndex;
        }

        // Stored indexes are 1-based, so a stored 3 plays the entry at cursor position 2 of the
        // notification ringtones.
        if (ringtoneIndex > 0) {
            manager = new RingtoneManager(ManagerApp.getInstance());
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = manager.getCursor();
            Ringtone ringtone = manager.getRingtone(ringtoneIndex - 1);
            cursor.close();
            ringtone.play();
        }

        // A negative stored index matches neither branch, so nothing plays.
        if (ringtoneIndex == 0) {
            Uri notificationUri =
                    RingtoneManager.getActualDefaultRingtoneUri(ManagerApp.getInstance(), RingtoneManager.TYPE_NOTIFICATION);
            Ringtone defaultRingtone = RingtoneManager.getRingtone(ManagerApp.getInstance(), notificationUri);
            if (defaultRingtone != null && notificationUri != null) {
                defaultRingtone.play();
            }
        }
    }

}
