/*
 * Stands in for the offline face engine (a native face-recognition engine, not rebuilt here): it is
 * not available, so starting it only reports that.
 */
package cn.valririo.www.http.faceDetect;

import android.content.Context;

import logging.Logger;

public class ValririoOfflineFaceApi {
    public static final ValririoOfflineFaceApi INSTANCE = new ValririoOfflineFaceApi();

    public void init(Context context) {
        Logger.i("offline face engine not available");
    }
}
