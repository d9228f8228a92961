/*
 * Builds, in code, a white and vertically centred panel with an error message and a retry button.
 * setRetry supplies what the button runs and replaces any earlier action.
 */
package com.dratavia.KidReading.bookbook.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.KidReading.R

/**
 * Shown over the page when it failed to load, with a retry button.
 */
class WebErrorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val retryButton = Button(context).apply { setText(R.string.error_retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFFFFFF.toInt())
        // Clickable so that touches on the panel stop here and do not reach the page beneath it.
        isClickable = true
        addView(TextView(context).apply { setText(R.string.error_webpage_load) })
        addView(retryButton)
    }

    fun setRetry(retry: Runnable) {
        retryButton.setOnClickListener { retry.run() }
    }
}
