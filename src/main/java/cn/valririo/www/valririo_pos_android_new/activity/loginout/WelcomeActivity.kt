package cn.valririo.www.valririo_pos_android_new.activity.loginout

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * 启动页与登录页：账号、密码、收银员工号，登录成功后进入下一页。
 * "relogin" = true（注销后）时不自动登录，停留在登录表单。
 */
class WelcomeActivity : BaseActivity() {
    private lateinit var accountEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var jobNumberEt: EditText
    private lateinit var messageTv: TextView

    private var relogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(R.layout.activity_welcome)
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
        val account = accountEt.text.toString().trim()
        val password = passwordEt.text.toString()
        if (account.isEmpty() || password.isEmpty()) {
            messageTv.setText(R.string.login_input_empty)
            return
        }
        messageTv.setText(R.string.login_ing)
    }
}
