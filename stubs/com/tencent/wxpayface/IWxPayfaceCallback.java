/*
 * Stands in for com.tencent.wxpayface.IWxPayfaceCallback of the WeChat face-pay SDK (an Android
 * service app that cannot be had here): the answer of one SDK call.
 */
package com.tencent.wxpayface;

import android.os.RemoteException;

import java.util.Map;

public interface IWxPayfaceCallback {
    void response(Map info) throws RemoteException;
}
