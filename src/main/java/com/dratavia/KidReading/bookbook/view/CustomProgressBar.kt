package com.dratavia.KidReading.bookbook.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The page-loading bar of the loading screen: a horizontal bar from 0 to 100.
 */
class CustomProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
