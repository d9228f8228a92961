/*
 * A LinearLayout that lets the user pick or type a URL. At construction it fills a list with the
 * backup URLs from the application's URL config. Tapping a row copies that row's text into the
 * input field, and the back and confirm buttons are forwarded to an OnActionClickListener. Child
 * views are only looked up in onFinishInflate, so the view depends on being inflated from a layout
 * that contains url_list, input_url, back and confirm.
 */
package com.dratavia.debug.library

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavia.kidreading.basic.base.BaseApplication

class ChangeUrlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var onActionClickListener: OnActionClickListener? = null

    /**
     * Built in init, before any child view exists, and attached to the list later in
     * onFinishInflate.
     */
    private val urlAdapter: UrlListAdapter

    init {
        // The backup URLs are read only once, when the view is constructed.
        val recentHistory = BaseApplication.getContext().getUrlConfig().getBackupUrls()
        urlAdapter = UrlListAdapter(recentHistory)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Set up here rather than in init because the child views only exist once inflation has
        // finished.
        findViewById<RecyclerView>(R.id.url_list).layoutManager = LinearLayoutManager(context)

        // 分割线
        val dividerDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.dk_url_list_divider, null)
        // The divider is only added when the drawable resolves; otherwise the rows are shown
        // without separators.
        if (dividerDrawable != null) {
            val divider =
                DividerItemDecoration(
                    context, DividerItemDecoration.VERTICAL
                )
            divider.setDrawable(dividerDrawable)
            findViewById<RecyclerView>(R.id.url_list).addItemDecoration(divider)
        }

        findViewById<RecyclerView>(R.id.url_list).adapter = urlAdapter
        urlAdapter.onItemClickListener = object : UrlListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                // The cast assumes every item view the adapter reports is a TextView; any other
                // view type would throw here.
                findViewById<EditText>(R.id.input_url).setText((view as TextView).text)
            }
        }
        findViewById<Button>(R.id.back).setOnClickListener { v ->
            if (onActionClickListener != null) {
                // The listener is read at click time, so it can be set or replaced after
                // inflation; while it is null, clicks do nothing.
                onActionClickListener!!.onBack(this@ChangeUrlView, v as Button)
            }
        }
        this.findViewById<Button>(R.id.confirm).setOnClickListener { v ->
            if (onActionClickListener != null) {
                // Passes the raw, untrimmed input; checking that it is a valid URL is left to the
                // listener.
                onActionClickListener!!.onConfirm(
                    this@ChangeUrlView,
                    findViewById<EditText>(R.id.input_url).text.toString(),
                    v as Button
                )
            }
        }
    }

    /**
     * Declared as an abstract class, so implementations extend it with a constructor call, as in
     * object : OnActionClickListener().
     */
    abstract class OnActionClickListener {

        abstract fun onConfirm(view: ChangeUrlView, url: String, confirmBtn: Button)

        abstract fun onBack(view: ChangeUrlView, backBtn: Button)
    }

}
