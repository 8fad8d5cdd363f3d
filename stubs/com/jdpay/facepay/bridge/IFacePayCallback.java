/*
 * Stands in for com.jdpay.facepay.bridge.IFacePayCallback of the jdpay face-pay SDK (cannot be had
 * here): the answer of one SDK call.
 */
package com.jdpay.facepay.bridge;

import android.os.RemoteException;

import java.util.Map;

public interface IFacePayCallback {
    void onResponse(Map map) throws RemoteException;
}
