package config

import app.kds.ConfigStore
import app.kds.KdsSettings
import cn.valririo.www.util.GsonUtils
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkUser
import cn.valririo.www.hardware.electronic_scale.ElectronicScale
import driver.NoOpScaleDriver
import driver.ScaleDriver

/**
 * Global state: the signed-in account and cashier, session flags and device settings. The
 * settings live in [ConfigStore]; the account and flags are saved by [config]`.saveState()` and
 * read back when the app starts.
 */
object AppConfig {
    /** The signed-in account; an empty account when signed out. */
    @JvmField
    var loginAccount: SdkUser = SdkUser()

    /** The account of the current settings (see AppSettings.getCurrentUser()). */
    @JvmField
    var loginUser: SdkUser? = null

    @JvmField
    val session = Session()

    @JvmField
    val config = State()

    @JvmStatic
    var loggedIn = false

    /** The process type is still to be chosen after sign-in. */
    @JvmStatic
    var needSelectProcess = true
        @JvmName("assignNeedSelectProcess") set

    @JvmStatic
    var deviceSynced = false

    @JvmStatic
    var scaleQtyEnabled = false

    /** The connected electronic scale; null without one (ScaleFactory). */
    @JvmStatic
    var scale: ElectronicScale? = null

    /** The scale settings: the stored scale type (0 = none). */
    @JvmStatic
    val scaleConfig: Int
        get() = KdsSettings.getScaleType()

    /** Opens the scale of a configured type; its readings then reach the bus. */
    @JvmStatic
    fun applyScaleConfig(scaleType: Int) {
        if (scaleType != 0) scale?.open()
    }

    /** The attached scale's driver; none attached by default. */
    @JvmStatic
    var scaleDriver: ScaleDriver = NoOpScaleDriver()

    init {
        loginAccount.account = ConfigStore.getValue("app.account", "")
        loginAccount.password = ConfigStore.getValue("app.password", "")
        loginAccount.userId = ConfigStore.getValue("app.userId", "0").toLong()
        loggedIn = ConfigStore.getValue("app.loggedIn", "0") == "1"
        needSelectProcess = ConfigStore.getValue("app.needSelectProcess", "1") == "1"
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = loggedIn

    @JvmStatic
    fun setNeedSelectProcess(value: Boolean) {
        needSelectProcess = value
    }

    /** Forgets the signed-in account, cashier and session flags. */
    @JvmStatic
    fun clearSession() {
        loginAccount = SdkUser()
        loginUser = null
        session.loginCashier = null
        loggedIn = false
        needSelectProcess = true
        deviceSynced = false
    }

    /** True when the signed-in account holds the authorisation [authId]. */
    @JvmStatic
    fun hasAuth(authId: Long): Boolean = loginAccount.authIds.contains(authId)

    @JvmStatic
    fun hasPermission(permissionId: Long): Boolean = hasAuth(permissionId)

    @JvmStatic
    fun showWeightUnit(): Boolean = flag("showWeightUnit", false)

    @JvmStatic
    var smartTvIp: String
        get() = ConfigStore.getValue("smartTvIp", "")
        set(value) = ConfigStore.put("smartTvIp", value)

    @JvmStatic
    var printer1Ip: String
        get() = ConfigStore.getValue("printer1Ip", "")
        set(value) = ConfigStore.put("printer1Ip", value)

    @JvmStatic
    var printer2Ip: String
        get() = ConfigStore.getValue("printer2Ip", "")
        set(value) = ConfigStore.put("printer2Ip", value)

    @JvmStatic
    var isManualEntryEnabled: Boolean
        get() = flag("manualEntryEnabled", false)
        set(value) = putFlag("manualEntryEnabled", value)

    @JvmStatic
    var isSerialPortLockEnabled: Boolean
        get() = flag("serialPortLockEnabled", false)
        set(value) = putFlag("serialPortLockEnabled", value)

    // M1 card reader settings
    @JvmStatic
    fun getM1Sector(): Int = number("m1Sector", 1)

    @JvmStatic
    fun getM1Block(): Int = number("m1Block", 0)

    /** Key of the card sector as hex text. */
    @JvmStatic
    fun getM1Password(): String = ConfigStore.getValue("m1Password", "FFFFFFFFFFFF")

    @JvmStatic
    fun getM1CardDataType(): Int = number("m1CardDataType", 0)

    @JvmStatic
    fun getM1IcCardStart(): Int = number("m1IcCardStart", 0)

    @JvmStatic
    fun getM1IcCardEnd(): Int = number("m1IcCardEnd", 0)

    @JvmStatic
    fun getM1CardMode(): Int = number("m1CardMode", 0)

    @JvmStatic
    fun getM1IcCardStartSymbol(): String = ConfigStore.getValue("m1IcCardStartSymbol", "")

    @JvmStatic
    fun getM1IcCardEndSymbol(): String = ConfigStore.getValue("m1IcCardEndSymbol", "")

    @JvmStatic
    fun isM1ReadCardId(): Boolean = flag("m1ReadCardId", false)

    /** Further card setups: records split by "##BBB##", fields by "##AAA##". */
    @JvmStatic
    fun getM1CardConfig(): String = ConfigStore.getValue("m1CardConfig", "")

    /** The signed-in account (the account of the backup file names). */
    @JvmStatic
    val accountInfo: SdkUser
        get() = loginAccount

    /** The store of the signed-in account. */
    @JvmField
    val store = Store()

    /** The payment under way: its out trade number. */
    @JvmField
    val payData = PayData()

    @JvmField
    val payInfo = payData

    /** Pay methods opened for the account (stored as JSON, key "customerPayMethods"); none by default. */
    @JvmStatic
    fun getCustomerPayMethods(): List<SdkCustomerPayMethod> =
        GsonUtils.getGson().fromJson(ConfigStore.getValue("customerPayMethods", "[]"),
            Array<SdkCustomerPayMethod>::class.java).toList()

    // Bluetooth devices
    @JvmStatic
    fun getLabelPrinterBtAddress(): String = ConfigStore.getValue("labelPrinterBtAddress", "")

    @JvmStatic
    fun saveLabelPrinterBtAddress(address: String?) = ConfigStore.put("labelPrinterBtAddress", address ?: "")

    @JvmStatic
    fun getLabelPrinterBtEnable(): Boolean = flag("labelPrinterBtEnable", false)

    @JvmStatic
    fun saveLabelPrinterBtEnable(on: Boolean) = putFlag("labelPrinterBtEnable", on)

    @JvmStatic
    fun getPosPrinterBtAddress(): String = ConfigStore.getValue("posPrinterBtAddress", "")

    @JvmStatic
    fun savePosPrinterBtAddress(address: String?) = ConfigStore.put("posPrinterBtAddress", address ?: "")

    @JvmStatic
    fun getPosPrinterBtEnable(): Boolean = flag("posPrinterBtEnable", false)

    @JvmStatic
    fun savePosPrinterBtEnable(on: Boolean) = putFlag("posPrinterBtEnable", on)

    @JvmStatic
    fun getEleScaleBtAddress(): String = ConfigStore.getValue("eleScaleBtAddress", "")

    @JvmStatic
    fun saveEleScaleBtAddress(address: String?) = ConfigStore.put("eleScaleBtAddress", address ?: "")

    private fun flag(key: String, defaultValue: Boolean): Boolean =
        ConfigStore.getValue(key, if (defaultValue) "1" else "0") == "1"

    private fun putFlag(key: String, value: Boolean) = ConfigStore.put(key, if (value) "1" else "0")

    private fun number(key: String, defaultValue: Int): Int =
        ConfigStore.getValue(key, defaultValue.toString()).toIntOrNull() ?: defaultValue

    // ── POS sale state ──
    /** Hang orders of the current table, oldest first. */
    @JvmField
    val hangReceipts: MutableList<cn.valririo.www.mo.HangReceipt> = ArrayList()

    /** The sale in progress. */
    @JvmField
    val sellingData = sell.SellingData()

    /** Products of the sell screen's product grid. */
    @JvmField
    val allProducts: MutableList<cn.valririo.www.mo.Product> = ArrayList()

    /** The products as loaded for selling; their stock follows the stock syncs. */
    @JvmField
    val cachedProducts: MutableList<cn.valririo.www.mo.Product> = ArrayList()

    /** Cells of the sell screen's category grid. */
    @JvmField
    val categoryOptions: MutableList<cn.valririo.www.vo.SdkCategoryOption?> = ArrayList()

    /** Sub-categories by category uid. */
    @JvmField
    val childCategoryMap: MutableMap<Long, List<cn.valririo.www.vo.SdkCategoryOption>> = HashMap()

    class Store {
        fun getId(): String = loginAccount.userId.toString()
    }

    class PayData {
        @JvmField
        var outTradeNo: Long = 0
    }

    /** The signed-in cashier. */
    class Session {
        var loginCashier: SdkCashier? = null
    }

    /** Saving of the session state. */
    class State {
        /** Persists the signed-in account and the session flags. */
        fun saveState() {
            ConfigStore.put("app.account", loginAccount.account)
            ConfigStore.put("app.password", loginAccount.password)
            ConfigStore.put("app.userId", loginAccount.userId.toString())
            putFlag("app.loggedIn", loggedIn)
            putFlag("app.needSelectProcess", needSelectProcess)
        }
    }
}
