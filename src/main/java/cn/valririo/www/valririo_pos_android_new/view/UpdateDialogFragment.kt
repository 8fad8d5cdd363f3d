/*
 * A dialog that the user cannot dismiss, showing a progress bar and a percent label. setProgress
 * may be called before the view exists: it stores the value, skips the still-null views, and
 * onCreateView applies the stored value later.
 */
package cn.valririo.www.valririo_pos_android_new.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R

/**
 * Progress of the new version's download, in percent.
 */
class UpdateDialogFragment : BaseDialogFragment() {
    /**
     * The last value given, so that onCreateView can show it when the views are created.
     */
    private var progress = 0
    private var progressBar: ProgressBar? = null
    private var percentTv: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and taps outside the dialog do not close it; the code that opens it has to
        // close it.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_update, container, false)
        progressBar = view.findViewById(R.id.update_pb)
        percentTv = view.findViewById(R.id.update_percent_tv)
        setProgress(progress)
        return view
    }

    fun setProgress(percent: Int) {
        progress = percent
        progressBar?.progress = percent
        // Example: 42 shows "42%". The value is not limited to 0..100.
        percentTv?.text = "$percent%"
    }

    companion object {
        @JvmStatic
        fun newInstance(): UpdateDialogFragment = UpdateDialogFragment()
    }
}
