/*
 * Builds a password dialog in code, with a password field beside a confirm button. The typed text
 * is compared with the password of AppConfig.loginAccount; a match closes the dialog and then
 * calls the registered OnAuthListener, while a mismatch shows an error on the field and keeps the
 * dialog open.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkCashier
import config.AppConfig

/**
 * Authorisation of one action the signed-in cashier may not do alone: the account's password,
 * entered by the manager, grants it once.
 */
class AuthDialogFragment : BaseDialogFragment() {
    fun interface OnAuthListener {
        fun onAuthSuccess()
    }

    /** The cashier that authorised, or cancel. */
    interface AuthListener {
        fun onCashierSelected(sdkCashier: SdkCashier?)

        fun onCancel()
    }

    /**
     * Held only in a field, not in the arguments; set it before the confirm tap, or a successful
     * check notifies no one.
     */
    private var onAuthListener: OnAuthListener? = null

    fun setOnAuthListener(listener: OnAuthListener) {
        onAuthListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.setBackgroundResource(R.color.white)
        val passwordEt = EditText(requireContext())
        passwordEt.id = R.id.auth_password_et
        passwordEt.setHint(R.string.auth_password)
        passwordEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Width 0 with weight 1 lets the field take all the width the button leaves in the row.
        root.addView(passwordEt, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(Button(requireContext()).apply {
            id = R.id.picker_confirm_btn
            setText(R.string.ui_confirm)
            setOnClickListener {
                if (passwordEt.text.toString() == AppConfig.loginAccount.password) {
                    // Dismisses before notifying, and the state-loss variant avoids an exception
                    // if the activity has already saved its state.
                    dismissAllowingStateLoss()
                    onAuthListener?.onAuthSuccess()
                } else {
                    passwordEt.error = getString(R.string.auth_failed)
                }
            }
        })
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(authId: Long): AuthDialogFragment {
            val dialog = AuthDialogFragment()
            // The id is stored under the key "authId".
            dialog.arguments = Bundle().apply { putLong("authId", authId) }
            return dialog
        }
    }
}
