/*
 * Shows a bottom-sheet share picker for a page in a DWebView and reports the outcome to its
 * JavaScript through webView.returnCallback under the caller's callback id. One BottomSheetDialog
 * is built in init and reused, and each show call inflates a layout chosen by orientation,
 * installs it, sets the peek height and adds a sheet callback that turns a swipe-down into a
 * cancel. showShareDialog sends entry clicks to ShareManager with a numeric platform, while
 * showShare2Dialog filters the entries by the event's scenes and hands clicks to WechatShare.
 * Clicks are tracked through PingbackReporter only while the activity is alive.
 */
package com.dratavia.KidReading.bookbook.view

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.event.Share2Event
import com.dratavia.KidReading.bookbook.event.ShareEvent
import com.dratavia.KidReading.bookbook.share.ShareManager
import com.dratavia.KidReading.bookbook.share.WechatShare
import com.dratavia.kidreading.basic.dsbridge.DWebView
import com.dratavia.kidreading.basic.utils.AppUtils
import com.dratavia.kidreading.basic.utils.DisplayUtils
import com.dratavia.kidreading.pingback.PingbackReporter
import com.dratavia.kidreading.pingback.bean.AppClickTrace
import org.json.JSONObject

class ShareDialog(val activity: Activity, val webView: DWebView) {
    /**
     * Built once and reused for every show, so each call replaces the content view, the cancel
     * listener and the sheet callback on the same dialog.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    init {
        bottomSheetDialog = BottomSheetDialog(activity, R.style.bottom_sheet_dialog)
    }

    private fun getLayoutResId(): Int {
        // Only these four requested orientations count as landscape; unspecified, sensor, portrait
        // or any other value gives the portrait layout. For example, SCREEN_ORIENTATION_LANDSCAPE
        // gives dialog_bottomsheet_landscape on a tablet and dialog_bottomsheet_landscape_phone
        // otherwise.
        val isHorizontal =
                activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

        val layoutId =
                if (isHorizontal)
                    R.layout.dialog_bottomsheet_landscape
                else
                    R.layout.dialog_bottomsheet_portrait

        // Landscape on a phone uses its own compact layout
        return if (isHorizontal && !AppUtils.isTablet(activity)) R.layout.dialog_bottomsheet_landscape_phone else layoutId
    }

    /**
     * Shared by the cancel, success and failure paths: the sheet is hidden first, then the result
     * goes to JS under the same callback id.
     */
    private fun dismissAndCallback(callBackId: Int, result: Int) {
        bottomSheetDialog?.dismiss()
        sendCallback(callBackId, result)
    }

    /**
     * JS receives only the numeric result, with an empty message and a JSON object with no fields.
     * In this class 0 marks success and 1 a cancel, while other values come from ShareManager.
     */
    private fun sendCallback(callBackId: Int, result: Int) {
        val json = JSONObject()
        webView.returnCallback(callBackId, result, "", json)
    }

    fun showShareDialog(shareEvent: ShareEvent) {
        val layoutId = getLayoutResId()

        val contentView = View.inflate(activity, layoutId, null)

        // The timeline entry maps to platform 1 and the session entry to platform 0 when passed to
        // ShareManager.
        val layoutWX = contentView.findViewById<View>(R.id.ll_share_timeline)
        layoutWX.setOnClickListener {
            onShareClick(shareEvent, "wx_timeline_view", "share_wx_timeline_click", 1)
        }
        val layoutWXCircle = contentView.findViewById<View>(R.id.ll_share_session)
        layoutWXCircle.setOnClickListener {
            onShareClick(shareEvent, "wx_session_view", "share_wx_session_click", 0)
        }
        // These lookups go through the dialog rather than contentView and run before
        // setContentView below, so they find only views the dialog holds from an earlier call, and
        // the ?. calls skip any that are missing. Making them visible undoes the hiding that
        // showShare2Dialog does for a single scene.
        val llShareSpace = bottomSheetDialog?.findViewById<View>(R.id.ll_share_space)
        val llSession = bottomSheetDialog?.findViewById<View>(R.id.ll_share_session)
        val llTimeline = bottomSheetDialog?.findViewById<View>(R.id.ll_share_timeline)
        llShareSpace?.visibility = View.VISIBLE
        llSession?.visibility = View.VISIBLE
        llTimeline?.visibility = View.VISIBLE
        bottomSheetDialog?.show()
        bottomSheetDialog?.setContentView(contentView)
        bottomSheetDialog?.setOnCancelListener {
            dismissAndCallback(shareEvent.callBackId, 1)
        }

        // The cast needs setContentView to have run, because the dialog's sheet container becomes
        // the parent; BottomSheetBehavior.from then reads the behavior from that container's
        // layout params.
        val parent = contentView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // The peek height sets how much of the sheet shows while it is collapsed.
        val peekHeight = DisplayUtils.getPeekHeight(activity)
        behavior.peekHeight = peekHeight
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A swipe-down cancels, so the JS callback gets result 1. The dialog is reused
                // across calls, so the state is set back to collapsed; otherwise the next show()
                // would open it already hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog?.cancel()
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    fun showShare2Dialog(share2Event: Share2Event) {
        val scenes = share2Event.share.scenes
        val layoutId = getLayoutResId()

        val contentView = View.inflate(activity, layoutId, null)
        // The content is set before the lookups below, so, unlike in showShareDialog, they find
        // this call's new views.
        bottomSheetDialog?.setContentView(contentView)
        val parent = contentView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        val peekHeight = DisplayUtils.getPeekHeight(activity)
        behavior.peekHeight = peekHeight
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog?.cancel()
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        val llShareSpace = bottomSheetDialog?.findViewById<View>(R.id.ll_share_space)
        val llSession = bottomSheetDialog?.findViewById<View>(R.id.ll_share_session)
        val llTimeline = bottomSheetDialog?.findViewById<View>(R.id.ll_share_timeline)
        // With a single scene only that scene's entry is shown
        if (scenes.size == 1) {
            llShareSpace?.visibility = View.GONE
            if (scenes[0].scene == "wxTimeline") {
                llSession?.visibility = View.GONE
                llTimeline?.visibility = View.VISIBLE
            } else if (scenes[0].scene == "wxSession") {
                llTimeline?.visibility = View.GONE
                llSession?.visibility = View.VISIBLE
            }
        }
        // A cancel comes from back press, an outside tap or the swipe-down handled in the sheet
        // callback above.
        bottomSheetDialog?.setOnCancelListener {
            dismissAndCallback(share2Event.callBackId, 1)
        }
        bottomSheetDialog?.show()
        llTimeline?.setOnClickListener {
            // Every scene whose name matches starts its own WechatShare, so duplicate entries
            // share more than once. The lambda lets WechatShare close the sheet; this listener
            // sends no JS result itself.
            for (scene in scenes) {
                if (scene.scene == "wxTimeline") {
                    WechatShare(share2Event.callBackId, webView, activity, scene, {
                        bottomSheetDialog?.dismiss()
                    }).share()
                    traceClickIfAlive("wx_timeline_view", "share_wx_timeline_click")
                }
            }
        }
        llSession?.setOnClickListener {
            for (scene in scenes) {
                if (scene.scene == "wxSession") {
                    WechatShare(share2Event.callBackId, webView, activity, scene, {
                        bottomSheetDialog?.dismiss()
                    }).share()
                    traceClickIfAlive("wx_session_view", "share_wx_session_click")
                }
            }
        }
    }

    /**
     * A finishing or destroyed activity turns the click into a no-op: nothing is tracked and no
     * share starts.
     */
    private fun onShareClick(shareEvent: ShareEvent, scope: String, type: String, platform: Int) {
        if (traceClickIfAlive(scope, type)) return
        shareToPlatform(shareEvent, platform)
    }

    /**
     * Returns true when the activity is finishing or destroyed, telling the caller to stop;
     * otherwise it reports the click with the given scope and type and returns false.
     */
    private fun traceClickIfAlive(scope: String, type: String): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return true
        val appClickTrace = AppClickTrace(scope, type)
        PingbackReporter.instance.track(appClickTrace)
        return false
    }

    /**
     * Success sends 0; cancel and fail pass ShareManager's own code through. Each of these closes
     * the sheet before it reports.
     */
    private fun shareToPlatform(shareEvent: ShareEvent, platform: Int) {
        val share = shareEvent.share
        ShareManager.getInstance().share(activity, platform, share, object : ShareManager.ShareListener {
            override fun onCancel(result: Int) {
                dismissAndCallback(shareEvent.callBackId, result)
            }

            override fun onSuccess() {
                dismissAndCallback(shareEvent.callBackId, 0)
            }

            // onSent closes the sheet without notifying JS. The result callbacks do both.
            override fun onSent() {
                bottomSheetDialog?.dismiss()
            }

            override fun onFail(result: Int) {
                dismissAndCallback(shareEvent.callBackId, result)
            }
        })
    }
}
