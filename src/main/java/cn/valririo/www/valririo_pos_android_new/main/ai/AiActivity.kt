/*
 * Opens the AI screen: reads a study flag and a serializable product from the launching intent,
 * picks a dialog or full-screen layout from the flag, then shows a single BakeryKitchenAIFragment.
 * The back key always closes the activity.
 */
package cn.valririo.www.valririo_pos_android_new.main.ai

import android.os.Bundle
import android.view.KeyEvent
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import cn.valririo.www.vo.SdkProduct

class AiActivity : BaseActivity() {

    private val aiFragment = BakeryKitchenAIFragment()
    private val products = arrayListOf<Product>()
    private var isStudy = false
    private var product: SdkProduct? = null

    companion object {
        private const val EXTRA_TRANSFER_DISH = "TRANSFER_DISH"
        private const val EXTRA_IS_STUDY = "IS_STUDY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extra the flag is false, so the full-screen layout is used.
        isStudy = intent.getBooleanExtra(EXTRA_IS_STUDY, false)
        // The cast is to a nullable type, so a missing extra leaves product null rather than
        // throwing.
        product = intent.getSerializableExtra(EXTRA_TRANSFER_DISH) as SdkProduct?

        // The study mode is shown as a dialog
        setContentView(if (isStudy) R.layout.activity_ai_v2_dialog else R.layout.activity_ai_v2)
        // This runs after setContentView, so the chosen layout is already in place.
        initViews()

        showFragment(aiFragment)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back finishes the activity and returns true, so the default back handling never
            // runs; every other key goes to the superclass.
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
