/*
 * Stands in for the compute-stick face engine (a device with its own face database, not rebuilt here):
 * no stick is attached, so the face database update only reports that.
 */
package cn.valririo.www.http.faceDetect;

import logging.Logger;

public class ValririoCalculateRodsFaceApi {
    public static void updateFaceDb() {
        Logger.i("compute-stick face engine not available: face database not updated");
    }
}
