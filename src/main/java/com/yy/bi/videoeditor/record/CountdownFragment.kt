package com.yy.bi.videoeditor.record

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Counts down the seconds before a take over the camera preview; a tap on it cancels the take.
 */
class CountdownFragment : Fragment() {

    interface CountdownListener {
        fun onCountdownFinish()
        fun onCountdownCancel()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountdownListener? = null
    private var left = 0
    private var numberView: TextView? = null

    private val tick = object : Runnable {
        override fun run() {
            left--
            if (left <= 0) {
                parentFragmentManager.beginTransaction().remove(this@CountdownFragment).commitAllowingStateLoss()
                listener?.onCountdownFinish()
            } else {
                numberView?.text = left.toString()
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun setCountdownListener(listener: CountdownListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        left = arguments?.getInt(KEY_SECONDS, 1) ?: 1
        val number = TextView(inflater.context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 96f)
            gravity = Gravity.CENTER
            text = left.toString()
        }
        numberView = number
        return FrameLayout(inflater.context).apply {
            isClickable = true
            addView(number, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            setOnClickListener {
                handler.removeCallbacks(tick)
                listener?.onCountdownCancel()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler.postDelayed(tick, 1000L)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(tick)
        numberView = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_SECONDS = "seconds"

        @JvmStatic
        fun newInstance(seconds: Int): CountdownFragment = CountdownFragment().apply {
            arguments = Bundle().apply { putInt(KEY_SECONDS, seconds) }
        }
    }
}
