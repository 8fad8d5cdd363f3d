/*
 * Builds the dialog's views in code: an optional title, a DatePicker, a TimePicker added only with
 * withTime, and cancel and confirm buttons. The starting text travels in the "text" argument set
 * by withText, and onCreateView parses it by taking every run of digits in order. Confirm reports
 * a DateValue read from both pickers and closes; cancel reports onCancel and closes. The title is
 * read when the view is created, while the listener is read at click time. ValririoDateTimePicker
 * reuses all of this with withTime true and adapts its own listener type.
 */
package cn.valririo.www.valririo_pos_android_new.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.annotation.StringRes
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R
import date.DateValue

/**
 * Date picker dialog, opened at the "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm") text it is given; with
 * [withTime] it picks the time of day too.
 */
open class ValririoDatePicker(private val withTime: Boolean = false) : BaseDialogFragment() {
    interface OnDatePickListener {
        fun onDatePicked(dateValue: DateValue)

        fun onCancel()
    }

    @StringRes
    private var titleRes = 0
    /**
     * Protected so that the subclass can install an adapter for its own listener type.
     */
    protected var pickListener: OnDatePickListener? = null
    /**
     * Assigned in onCreateView; reading it before the view exists throws.
     */
    lateinit var datePicker: DatePicker
    lateinit var timePicker: TimePicker

    fun setTitle(@StringRes title: Int) {
        titleRes = title
    }

    fun setOnDatePickListener(listener: OnDatePickListener) {
        pickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the system title; a title of its own is added in onCreateView
        // instead.
        setStyle(STYLE_NO_TITLE, R.style.customerDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A missing argument becomes empty text, which yields no numbers, so both pickers keep
        // their default values.
        val text = arguments?.getString("text").orEmpty()
        // Text of the form yyyy-MM-dd HH:mm yields five numbers: year, month, day, hour and
        // minute. Separators do not matter; only the order of the digit runs does.
        val numbers = Regex("\\d+").findAll(text).map { it.value.toInt() }.toList()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.color.white)
        }
        if (titleRes != 0) {
            root.addView(TextView(context).apply { setText(titleRes); textSize = 20f; setPadding(24, 16, 24, 0) })
        }
        datePicker = DatePicker(context)
        if (numbers.size >= 3) {
            // DatePicker months run from 0, hence the -1 here and the +1 on confirm; a text month
            // of 3 becomes picker month 2.
            datePicker.updateDate(numbers[0], numbers[1] - 1, numbers[2])
        }
        root.addView(datePicker)
        timePicker = TimePicker(context).apply { setIs24HourView(true) }
        // The time is set only when at least five numbers were found. The time picker is built
        // even when it is not shown, so confirm always puts its hour and minute into the
        // DateValue.
        if (numbers.size >= 5) {
            timePicker.hour = numbers[3]
            timePicker.minute = numbers[4]
        }
        if (withTime) {
            root.addView(timePicker)
        }
        val buttons = LinearLayout(context)
        buttons.addView(Button(context).apply {
            id = R.id.picker_cancel_btn
            setText(R.string.ui_cancel)
            // dismissAllowingStateLoss closes the dialog without throwing even after the host's
            // state has been saved.
            setOnClickListener { pickListener?.onCancel(); dismissAllowingStateLoss() }
        })
        buttons.addView(Button(context).apply {
            id = R.id.picker_confirm_btn
            setText(R.string.ui_confirm)
            setOnClickListener {
                // With no listener nothing is reported, but the dialog still closes.
                pickListener?.onDatePicked(
                    DateValue(datePicker.year, datePicker.month + 1, datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
                )
                dismissAllowingStateLoss()
            }
        })
        root.addView(buttons)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(text: String?): ValririoDatePicker = ValririoDatePicker().withText(text)

        /**
         * Generic so that each newInstance returns its own type. Any arguments set earlier are
         * replaced.
         */
        internal fun <T : ValririoDatePicker> T.withText(text: String?): T {
            arguments = Bundle().apply { putString("text", text) }
            return this
        }
    }
}

/** Date and time picker dialog ("yyyy-MM-dd HH:mm"). */
class ValririoDateTimePicker : ValririoDatePicker(true) {
    interface OnDateTimePickListener {
        fun onDateTimePicked(dateValue: DateValue)

        fun onCancel()
    }

    fun setOnDateTimePickListener(listener: OnDateTimePickListener) {
        // Wraps the listener as an OnDatePickListener so the base class's buttons call it; it
        // replaces any listener set before.
        pickListener = object : OnDatePickListener {
            override fun onDatePicked(dateValue: DateValue) = listener.onDateTimePicked(dateValue)

            override fun onCancel() = listener.onCancel()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(text: String?): ValririoDateTimePicker = ValririoDateTimePicker().withText(text)
    }
}
