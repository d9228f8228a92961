package com.dratavia.KidReading.bookbook.dialog

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The divider drawn between the dialog's listed buttons.
 */
class ListDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation)
