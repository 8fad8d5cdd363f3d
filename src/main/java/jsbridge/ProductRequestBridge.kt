package jsbridge

import android.webkit.JavascriptInterface
import cn.valririo.www.util.GsonUtils
import com.tencent.smtt.sdk.WebView
import kitchen.ProductDao

/** "ProductRequest" of a web page: answers product queries with the local product rows as JSON. */
class ProductRequestBridge(private val webView: WebView) {
    /** Products whose name or pinyin holds [keyword] (all for an empty one), as a JSON array. */
    @JavascriptInterface
    fun queryProducts(keyword: String?): String {
        val like = "%" + (keyword ?: "") + "%"
        return GsonUtils.toJson(ProductDao.table.searchDatas("name LIKE ? OR pinyin LIKE ?", arrayOf(like, like)))
    }

    /** One product by uid as JSON, "null" when there is none. */
    @JavascriptInterface
    fun queryProduct(uid: String?): String =
        GsonUtils.toJson(uid?.toLongOrNull()?.let { ProductDao.queryByUid(it) })
}
