package cn.valririo.www.view

import com.tencent.smtt.sdk.WebView

/** Loads [url] with "isGoToCloud=false" added when the URL does not carry it yet. */
fun WebView.loadUrlAppendGoToCloud(url: String?) {
    if (url.isNullOrEmpty()) {
        return
    }
    val target = when {
        url.contains("isGoToCloud=") -> url
        url.contains("?") -> "$url&isGoToCloud=false"
        else -> "$url?isGoToCloud=false"
    }
    loadUrl(target)
}

/** Removes the interfaces that older WebViews add on their own and pages could misuse. */
fun removeUnsafeInterfaces(webView: WebView) {
    webView.removeJavascriptInterface("searchBoxJavaBridge_")
    webView.removeJavascriptInterface("accessibility")
    webView.removeJavascriptInterface("accessibilityTraversal")
}
