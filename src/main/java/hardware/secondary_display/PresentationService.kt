package hardware.secondary_display

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Drives the customer display on a second screen; a device without one has nothing to show. */
class PresentationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
