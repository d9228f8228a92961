/*
 * A debug panel that receives log lines as a LogObserver and shows them in a filterable list. Its
 * buttons and URL changer forward their actions to a DebugActionListener and a Dismissible
 * supplied by the host. Each log is timestamped and added to LogListAdapter together with the
 * current combined filter, which is tagFilter followed by the filter box text. The list is trimmed
 * when it grows large, and it scrolls to the end only while the user is already at the bottom. The
 * tag switch, the level radio group and the text box all re-run the adapter filter with that same
 * combined string. A button panel slides with list scrolling and is reset when the fragment is
 * shown again.
 */
package com.dratavia.debug.library

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavia.debug.library.recycleview.WrapContentLinearLayoutManager
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.log.LogObserver
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.utils.DisplayUtils
import com.dratavia.kidreading.basic.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugFragment : Fragment(), LogObserver, View.OnClickListener {
    /**
     * Set by the host; it is called after close, after refresh and after a URL is accepted.
     */
    var dismissListener: Dismissible? = null
    /**
     * Counts onLog calls so that the trim check runs only on every 200th log.
     */
    private var logCount: Int = 0
    var actionListener: DebugActionListener? = null
    /**
     * A field built from the application context, so it exists before onCreateView and can collect
     * logs while no view exists.
     */
    private val logAdapter: LogListAdapter =
        LogListAdapter(BaseApplication.getContext())
    /**
     * Starts true; onScrolled sets it to whether the last item is visible, and onLog only scrolls
     * to the newest entry while it is true.
     */
    private var autoScroll = true
    /**
     * One Date is reused by onLog, which overwrites its time before each format call.
     */
    private val date: Date = Date()
    private val dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK)
    /**
     * Prefix placed in front of the filter box text in every filter call, for example
     * "tag:DWebView" plus "abc" gives "tag:DWebViewabc"; the switch sets it to empty.
     */
    private var tagFilter: String = "tag:DWebView"
    /**
     * Holds the text given to setInfoText so that onViewCreated can apply it when the view did not
     * yet exist.
     */
    private var infoText: String = ""

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                dismissListener?.dismiss()
            }
            R.id.btn_refresh -> {
                actionListener?.onRefresh(v)
                dismissListener?.dismiss()
            }
            R.id.btn_setting -> {
                // Only shows the URL panel; urlListener.onBack hides it again with GONE.
                requireView().findViewById<LinearLayout>(R.id.change_url)
                    .visibility = View.VISIBLE
            }
            R.id.btn_clear_log -> {
                logAdapter.clearLogs()
            }
            R.id.enable_tonic -> {
                actionListener?.onEnableTonic(v)
            }
            R.id.disable_tonic -> {
                actionListener?.onDisableTonic(v)
            }
            R.id.clear_tonic_cache -> {
                actionListener?.onClearTonicCache(v)
            }
        }
    }


    /**
     * Validates the entered URL, normalises it, and hands it to actionListener before dismissing.
     */
    private val urlListener = object : ChangeUrlView.OnActionClickListener() {
        override fun onBack(view: ChangeUrlView, backBtn: Button) {
            view.visibility = View.GONE
        }

        override fun onConfirm(view: ChangeUrlView, url: String, confirmBtn: Button) {
            if (url.isEmpty()) {
                Toast.makeText(context, "空链接", Toast.LENGTH_LONG).show()
                return
            }
            // Both checks must pass: a full match of PatternsCompat.WEB_URL and
            // URLUtil.isValidUrl, so a host without a scheme that fits the pattern is still
            // rejected.
            if (!androidx.core.util.PatternsCompat.WEB_URL.matcher(url).matches() || !URLUtil.isValidUrl(url)) {
                ToastUtils.show("链接格式不正确")
                return
            }
            var newUrl = url
            if (!url.endsWith("/")) {
                newUrl = "$url/"
            }
            // The host is notified before the dismiss call.
            actionListener?.onUrlConfirmed(newUrl)
            dismissListener?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debug, container, false)
    }

    /**
     * Runs when a fragment transaction hides or shows this fragment, not on first creation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The button panel may have been scrolled out of view. Moving it back by its top
            // brings both edges back in line when the fragment is shown again.
            requireView().findViewById<ViewGroup>(R.id.buttonPanel).let { it.offsetTopAndBottom(-it.top) }
            requireView().findViewById<RecyclerView>(R.id.log_list)?.scrollToPosition(logAdapter.itemCount - 1)
            // Rebinds every row on show; this pairs with onLog, which passes isVisible to addLog.
            logAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.log_list).layoutManager =
            WrapContentLinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.log_list).adapter = logAdapter
        requireView().findViewById<RecyclerView>(R.id.log_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // 148dp in pixels; while the panel's bottom is within this value, scrolling keeps that
            // bottom between 0 and the threshold.
            private val threshold = DisplayUtils.dp2px(context, 148f)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 按钮面板随列表滚动收起或展开
                if (requireView().findViewById<ViewGroup>(R.id.buttonPanel).bottom <= threshold) {
                    // Scrolling down moves the panel up by at most its bottom, so the bottom stops
                    // at 0; for example, with a bottom of 50 and dy 80 it moves by -50.
                    if (dy > 0 && requireView().findViewById<ViewGroup>(R.id.buttonPanel).bottom != 0) {
                        requireView().findViewById<ViewGroup>(R.id.buttonPanel)
                            .offsetTopAndBottom(
                                -Math.min(
                                    dy,
                                    requireView().findViewById<ViewGroup>(R.id.buttonPanel).bottom
                                )
                            )
                    }
                    // Scrolling up moves the panel down by at most the gap to the threshold; for
                    // example, with a threshold of 400, a bottom of 380 and dy -50 it moves by
                    // +20.
                    if (dy < 0 && requireView().findViewById<ViewGroup>(R.id.buttonPanel).bottom != threshold) {
                        requireView().findViewById<ViewGroup>(R.id.buttonPanel)
                            .offsetTopAndBottom(
                                Math.min(
                                    Math.abs(dy),
                                    threshold
                                            - requireView().findViewById<ViewGroup>(R.id.buttonPanel).bottom
                                )
                            )
                    }
                }
                // The cast relies on the layout manager set above being a LinearLayoutManager.
                val lastVisible =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With an empty adapter, itemCount - 1 is -1, which equals the no-position value
                // returned here, so autoScroll stays true.
                autoScroll =
                    recyclerView.adapter != null && lastVisible == recyclerView.adapter!!.itemCount - 1
            }
        })
        requireView().findViewById<EditText>(R.id.log_filter).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {

            }

            // Re-filters on every edit, using the current tagFilter as the prefix.
            override fun afterTextChanged(editable: Editable) {
                logAdapter.filter?.filter(tagFilter + editable)
            }
        })

        requireView().findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                // An unknown id leaves the level unchanged, but the filter below still re-runs.
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    if (checkedId == R.id.verbose) {
                        logAdapter.setLevel(Log.VERBOSE)
                    } else if (checkedId == R.id.debug) {
                        logAdapter.setLevel(Log.DEBUG)
                    } else if (checkedId == R.id.info) {
                        logAdapter.setLevel(Log.INFO)
                    } else if (checkedId == R.id.warn) {
                        logAdapter.setLevel(Log.WARN)
                    } else if (checkedId == R.id.error) {
                        logAdapter.setLevel(Log.ERROR)
                    }

                    logAdapter.filter?.filter(tagFilter + requireView().findViewById<EditText>(R.id.log_filter).text)
                }
            })
        requireView().findViewById<ChangeUrlView>(R.id.change_url).onActionClickListener =
            urlListener
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_setting).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_clear_log).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.enable_tonic).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.disable_tonic).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.clear_tonic_cache).setOnClickListener(this)
        // The switch only changes tagFilter; the text box keeps its content, and both are
        // recombined for the filter.
        requireView().findViewById<Switch>(R.id.showWebSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                tagFilter = if (isChecked) {
                    "tag:DWebView"
                } else {
                    ""
                }
                logAdapter.filter?.filter(tagFilter + requireView().findViewById<EditText>(R.id.log_filter).text)
            }
        // Set after the listeners are installed, so the start state goes through them; setting a
        // state that already holds fires no callback.
        requireView().findViewById<Switch>(R.id.showWebSwitch).isChecked = true
        // ERROR is the level selected when the view is created.
        requireView().findViewById<RadioGroup>(R.id.radio_group).check(R.id.error)
        // Applies text stored by setInfoText calls made before the view existed.
        requireView().findViewById<TextView>(R.id.tv_info).text = infoText
        requireView().findViewById<RecyclerView>(R.id.log_list)
            .scrollToPosition(logAdapter.itemCount - 1)
    }

    /**
     * Works with or without a view: it updates the TextView if present and always stores the text
     * for onViewCreated.
     */
    fun setInfoText(text: String) {
        view?.findViewById<TextView>(R.id.tv_info)?.text = text
        infoText = text
    }

    override fun onLog(
        level: Int, tag: String?, message: String
    ) {
        // Formats the reused date as year.month.day followed by the time with milliseconds.
        date.time = System.currentTimeMillis()
        val newLog =
            LogEntry(
                level, tag ?: "Debug", message, dateFormat.format(date)
            )
        // With no view, the filter is tagFilter alone; the visibility flag tells the adapter
        // whether the panel is currently shown.
        logAdapter.addLog(
            newLog,
            tagFilter + (view?.findViewById<EditText>(R.id.log_filter)
                ?.getText()
                ?: ""),
            isVisible
        )
        logCount++

        // If we've got an awful lot of logs that will thrash Android's memory, drop the oldest ones beyond 10000 to make room.
        // Only do this reduction check every 200 lines to minimise impact.
        if (logCount % 200 == 0 && logAdapter.getLogList().size > 10000) {
            // For example, 10,150 entries at the 400th log means 150 of the oldest are removed,
            // bringing the list back to 10,000.
            val linesToRemove = logAdapter.getLogList().size - 10000
            logAdapter.removeOldest(linesToRemove)
            Logger.log(
                "truncating %d lines from log list to avoid out of memory errors",
                linesToRemove
            )
        }

        if (autoScroll) {
            // Posted so the scroll happens after the new row is laid out; the view is looked up
            // again because it may be gone when the Runnable runs.
            view?.findViewById<ViewGroup>(R.id.log_list)?.post(object : Runnable {
                override fun run() {
                    view?.findViewById<RecyclerView>(R.id.log_list)
                        ?.scrollToPosition(logAdapter.itemCount - 1)
                }
            })
        }
    }

    /**
     * Accepts every level and tag; level and tag filtering happen in the adapter instead.
     */
    override fun isLoggable(level: Int, tag: String?): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 调试面板按钮及更换Url的监听
     */
    interface DebugActionListener {
        /**
         * Receives a URL that passed both checks and ends with a slash; the panel is dismissed
         * right after.
         */
        fun onUrlConfirmed(url: String)

        fun onClearTonicCache(view: View)

        /**
         * The panel is dismissed immediately after this call.
         */
        fun onRefresh(view: View)
        fun onEnableTonic(view: View)
        fun onDisableTonic(view: View)
    }

    /**
     * The host's way to close the panel; it is called on close, refresh and accepted URL.
     */
    interface Dismissible {
        fun dismiss()
    }

}
