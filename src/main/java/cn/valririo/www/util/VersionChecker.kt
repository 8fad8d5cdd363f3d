/*
 * Asks the server whether a newer client build exists and passes it to a callback. One shared
 * instance is created lazily under a lock. checkUpdate sends an edition string and the current
 * client version. On a good response it reports the version only when it is newer and has a
 * download URL, and it honours a choosableNumber restriction. Toasts for errors or for no update
 * appear only when isShowToast is set.
 */
package cn.valririo.www.util

import android.app.Activity
import android.text.TextUtils
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkVersion
import api.PayConstants
import http.ApiCallback
import http.ApiRequester
import config.CategoryConfig
import res.StringRes2
import java.util.HashMap

/**
 * 检查更新的单例类
 */
class VersionChecker {

    companion object {
        private val instanceLazy: Lazy<VersionChecker> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { VersionChecker() }
        val instance: VersionChecker
            get() {
                return instanceLazy.value
            }
    }

    /**
     * 检查更新并返回更新信息的回调
     */
    interface VersionCallback {
        fun onVersionFound(sdkVersion: SdkVersion)
    }

    /**
     * 匹配系统版号并检查更新
     */
    fun checkUpdate(activity: Activity, isPad: Boolean, isShowToast: Boolean, matchUpdateCallback: VersionCallback?) {

        val paramMap: MutableMap<String, Any> = HashMap(4)

        var edition = "android_pos_"

        // Example: a pad whose edition suffix is X sends android_pos_pad_X.
        if (isPad) {
            edition += "pad_"
        } else {
            edition += "phone_"
        }

        edition += CategoryConfig.editionSuffix

        val version = ClickUtil.getClientVersion()
        paramMap["edition"] = edition
        paramMap["clientVersion"] = version

        ApiRequester.request(PayConstants.buildUrl("version/get/"), activity, paramMap, SdkVersion::class.java, null, object : ApiCallback {
            override fun error(apiRespondData: ApiRespondData<*>?) {
                if (isShowToast) {
                    ManagerApp.getInstance().showToast(StringRes2.version_new_error)
                }
            }

            override fun success(apiRespondData: ApiRespondData<*>) {
                if (apiRespondData.isSuccess && apiRespondData.result != null) {
                    val sdkVersion = apiRespondData.result as SdkVersion

                    // Both versions go through versionKey and compare as strings. When one has
                    // more parts, e.g. 1.2.1 against 1.2, the longer key sorts after its own
                    // prefix, so 1.2.1 counts as newer.
                    if (!TextUtils.isEmpty(sdkVersion.number) && versionKey(sdkVersion.number) > versionKey(version) && !TextUtils.isEmpty(sdkVersion.url)) {

                        // With choosableNumber set, the callback fires only for a client at
                        // exactly that version; any other client returns below with no toast.
                        if (!TextUtils.isEmpty(sdkVersion.choosableNumber)) {
                            if (version == sdkVersion.choosableNumber) {
                                matchUpdateCallback?.onVersionFound(sdkVersion)
                            }
                        } else {
                            matchUpdateCallback?.onVersionFound(sdkVersion)
                        }

                        return
                    } else if (isShowToast) {
                        ManagerApp.getInstance().showToast(StringRes2.version_new_already)
                    }
                } else if (isShowToast) {
                    // A failed response, or a success with no result, shows the same error toast
                    // as the error callback.
                    ManagerApp.getInstance().showToast(StringRes2.version_new_error)
                }
            }
        })
    }
}

/** Each dot-separated part padded to one width, so that versions compare part by part as numbers: 1.10 after 1.9. */
private fun versionKey(version: String) = version.split(".").joinToString(".") { it.padStart(10, '0') }
