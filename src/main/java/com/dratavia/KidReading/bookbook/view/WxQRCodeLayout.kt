/*
 * Builds, in code, a white and centred column with a title, a 600 by 600 pixel image and a cancel
 * button. setQrCodeIV decodes raw image bytes into the image. The cancel button hides the panel
 * and then tells the quit listener.
 */
package com.dratavia.KidReading.bookbook.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.KidReading.R

/**
 * Shows the WeChat login QR code to scan from another phone, with a button to quit the login.
 */
class WxQRCodeLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val qrCode = ImageView(context)
    private val quitButton = Button(context).apply { setText(android.R.string.cancel) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFFFFFF.toInt())
        isClickable = true
        addView(TextView(context).apply { setText(R.string.wx_qr_login) })
        addView(qrCode, LayoutParams(600, 600))
        addView(quitButton)
    }

    fun setOnQuitListener(listener: OnQuitListener) {
        quitButton.setOnClickListener {
            // Hidden first, so a listener that shows the panel again is not undone.
            visibility = GONE
            listener.onQuit()
        }
    }

    fun setQrCodeIV(image: ByteArray) {
        // Bytes that BitmapFactory cannot decode give a null bitmap, which leaves the image empty.
        qrCode.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
    }

    interface OnQuitListener {
        fun onQuit()
    }
}
