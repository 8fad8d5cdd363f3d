/*
 * Signs in to the cloud with the account, password and optional job number. After success it
 * stores the session and moves to the next screen. onCreate reads the relogin extra before
 * afterSetContentView; initData uses it to decide whether to fill the form from the saved user and
 * sign in automatically. signIn posts the form to SIGN_IN_PATH. A valid answer goes to
 * fillSession, which writes the user, cashier, logged-in flag, session key and secret, and the job
 * number, and then to handOn. The screen ends only through handOn.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import api.PayConstants
import app.kds.ConfigStore
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.valririo_pos_android_new.main.SelectProcessTypeActivity
import cn.valririo.www.valririo_pos_android_new.main.food.MainFoodActivity
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkUser
import config.AppConfig
import http.ApiCallback
import http.ApiRequester
import settings.AppSettings
import startup.InitHelper

/**
 * 启动页与登录页：账号、密码、收银员工号，登录成功后进入下一页。
 * "relogin" = true（注销后）时不自动登录，停留在登录表单。
 */
class WelcomeActivity : BaseActivity() {
    /**
     * These views are bound in setupViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var jobNumberEt: EditText
    private lateinit var messageTv: TextView

    private var relogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(R.layout.activity_welcome)
        // A missing extra counts as false, which allows automatic sign-in.
        relogin = intent.getBooleanExtra("relogin", false)
        afterSetContentView()
    }

    override fun setupViews(): Boolean {
        accountEt = findViewById(R.id.account_et)
        passwordEt = findViewById(R.id.password_et)
        jobNumberEt = findViewById(R.id.job_number_et)
        messageTv = findViewById(R.id.message_tv)
        findViewById<Button>(R.id.login_btn).setOnClickListener { onLoginClick() }
        return true
    }

    private fun onLoginClick() {
        // Only the account is trimmed: "  bob " is sent as "bob", while spaces in the password are
        // kept.
        val account = accountEt.text.toString().trim()
        val password = passwordEt.text.toString()
        // If either field is empty, a message is shown and nothing is sent.
        if (account.isEmpty() || password.isEmpty()) {
            messageTv.setText(R.string.login_input_empty)
            return
        }
        messageTv.setText(R.string.login_ing)
        // The job number is trimmed and may be empty; it is still sent as a parameter.
        signIn(account, password, jobNumberEt.text.toString().trim())
    }

    /** 未注销且保存过登录状态时，用保存的账号自动登录。 */
    override fun initData(): Boolean {
        val user = AppSettings.getCurrentUser()
        // Automatic sign-in runs only when relogin is false and a saved user with a non-empty
        // account exists. It goes through onLoginClick, so the same empty-field check applies.
        if (!relogin && user != null && user.account.isNotEmpty()) {
            accountEt.setText(user.account)
            passwordEt.setText(user.password)
            // The job number defaults to an empty string if fillSession has never saved one.
            jobNumberEt.setText(ConfigStore.getValue(JOB_NUMBER_KEY, ""))
            onLoginClick()
        }
        return true
    }

    /** 通过云端登录（登录服务），成功后填写登录状态。 */
    private fun signIn(account: String, password: String, jobNumber: String) {
        val params = HashMap<String, String>(3)
        params["account"] = account
        params["password"] = password
        params["jobNumber"] = jobNumber
        ApiRequester.request(
            PayConstants.buildUrl(PayConstants.baseUrl, SIGN_IN_PATH), this, params, SignInResult::class.java, null,
            object : ApiCallback {
                override fun success(apiRespondData: ApiRespondData<*>) {
                    // A null result, or one of another type, becomes null here.
                    val result = apiRespondData.result as? SignInResult
                    // A refusal from the server or a missing result shows the server's messages
                    // and writes no session.
                    if (!apiRespondData.isSuccess || result == null) {
                        messageTv.text = apiRespondData.allErrorMessage
                        return
                    }
                    // The session is written before handOn starts the next screen and finishes
                    // this one.
                    fillSession(password, jobNumber, result)
                    handOn()
                }

                override fun error(apiRespondData: ApiRespondData<*>) {
                    // A failed request shows the server's messages inside the login_failed text.
                    messageTv.text = getString(R.string.login_failed, apiRespondData.allErrorMessage)
                }
            })
    }

    private fun fillSession(password: String, jobNumber: String, result: SignInResult) {
        val user = SdkUser()
        user.account = result.account
        // The password stored is the one typed into the form; the response does not carry one.
        user.password = password
        user.userId = result.userId
        user.company = result.company
        user.authIds.addAll(result.authIds)
        user.valririoTocken = SdkUser.ValririoTocken().apply { accessToken = result.accessToken }
        AppConfig.loginAccount = user
        AppConfig.session.loginCashier = result.cashier
        AppConfig.loggedIn = true
        // State is saved after the account, cashier and logged-in flag are all set.
        AppConfig.config.saveState()
        AppSettings.setSessionKey(result.sessionKey)
        AppSettings.setSessionSecret(result.sessionSecret)
        // Saved under the same key initData reads, so the next launch can prefill it.
        ConfigStore.put(JOB_NUMBER_KEY, jobNumber)
    }

    /**
     * 登录后的交接（唯一入口）：先 InitHelper.initialize() 下载云端数据，再按 AppConfig.needSelectProcess
     * 进入 SelectProcessTypeActivity（选择工序）或 MainFoodActivity（厨房主界面）。
     */
    private fun handOn() {
        messageTv.setText(R.string.login_success)
        // This runs synchronously on the UI thread, and needSelectProcess is read only after it
        // returns.
        InitHelper.initialize()
        val next = if (AppConfig.needSelectProcess) SelectProcessTypeActivity::class.java else MainFoodActivity::class.java
        startActivity(Intent(this, next))
        // Finishing closes the login screen once the next one has been started.
        finish()
    }

    /** 登录服务的应答。 */
    private class SignInResult {
        var account: String = ""
        var userId: Long = 0
        var company: String = ""
        var accessToken: String = ""
        var sessionKey: String = ""
        var sessionSecret: String = ""
        var cashier: SdkCashier? = null
        var authIds: List<Long> = emptyList()
    }

    companion object {
        /** 登录服务的路径（相对云端地址）。 */
        const val SIGN_IN_PATH = "auth/login"

        /**
         * fillSession writes this key and initData reads it.
         */
        private const val JOB_NUMBER_KEY = "app.jobNumber"
    }
}
