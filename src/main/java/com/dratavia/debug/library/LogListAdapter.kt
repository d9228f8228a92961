/*
 * Keeps every entry in logs and the matching subset in shown, which is what the RecyclerView
 * displays. addLog and removeOldest post their work to the main looper. addLog extends shown one
 * entry at a time, while removeOldest trims logs and rebuilds shown through the Filter, using the
 * last filter text. A level change applies only to entries added or filtered afterwards.
 */
package com.dratavia.debug.library

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The debug panel's log list. Lines at or above the chosen level show when they match the filter
 * text: an optional "tag:" with the line's tag at its start, then text the message must contain.
 * Lines may come from any thread; the list changes on the main thread.
 */
class LogListAdapter(context: Context) : RecyclerView.Adapter<LogListAdapter.LogViewHolder>(), Filterable {

    private val inflater = LayoutInflater.from(context)
    private val main = Handler(Looper.getMainLooper())
    private val logs = ArrayList<LogEntry>()
    private var shown = ArrayList<LogEntry>()
    private var level = android.util.Log.VERBOSE
    private var filterText: CharSequence = ""

    fun getLogList(): List<LogEntry> = logs

    /**
     * shown is not recomputed here; the filter must run again to apply the new level to lines
     * already listed.
     */
    fun setLevel(level: Int) {
        this.level = level
    }

    fun clearLogs() {
        logs.clear()
        shown.clear()
        notifyDataSetChanged()
    }

    /**
     * The filter text passed in replaces the remembered one. With visible false, the entry joins
     * shown without the RecyclerView being notified.
     */
    fun addLog(entry: LogEntry, filter: CharSequence, visible: Boolean) {
        main.post {
            logs.add(entry)
            filterText = filter
            if (matches(entry, filter)) {
                shown.add(entry)
                if (visible) notifyItemInserted(shown.size - 1)
            }
        }
    }

    fun removeOldest(count: Int) {
        main.post {
            // minOf keeps the range in bounds, so a count above the list size removes every entry.
            logs.subList(0, minOf(count, logs.size)).clear()
            filter.filter(filterText)
        }
    }

    private fun matches(entry: LogEntry, filter: CharSequence): Boolean {
        if (entry.level < level) return false
        var text = filter.toString()
        if (text.startsWith("tag:")) {
            text = text.removePrefix("tag:")
            // Example: the filter "tag:Net timeout" on a line tagged "Net" leaves " timeout",
            // leading space included, as the text its message must contain. An empty filter
            // matches every line at or above the level.
            if (!text.startsWith(entry.tag)) return false
            text = text.removePrefix(entry.tag)
        }
        return entry.logOutput.contains(text)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint ?: ""
            val matching = ArrayList(logs.filter { matches(it, text) })
            return FilterResults().apply { values = matching; count = matching.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            filterText = constraint ?: ""
            // performFiltering always builds an ArrayList, so this cast holds.
            shown = results.values as ArrayList<LogEntry>
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LogViewHolder(inflater.inflate(R.layout.item_log, parent, false))

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val entry = shown[position]
        holder.text.text = "${entry.timestamp} ${entry.format()}"
        // Lines at level WARN and above are drawn red; the rest are black.
        holder.text.setTextColor(if (entry.level >= android.util.Log.WARN) Color.RED else Color.BLACK)
    }

    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView as TextView
    }
}
