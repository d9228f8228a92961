/*
 * Gathers the traces bound for one upload target, keeping each model and its pingback JSON side by
 * side in the same order: the JSON forms the request body and the models are deleted after
 * success.
 */
package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.pingback.bean.TraceModel
import org.json.JSONArray
import java.util.LinkedList

class PingbackBatch(
        private val pingBackList: MutableList<TraceModel> = LinkedList(),
        private val pingBackJSONArray: JSONArray = JSONArray()

) {

    fun getJsonArray(): JSONArray {
        return pingBackJSONArray
    }

    fun getTraceList(): List<TraceModel> {
        return pingBackList
    }

    fun addTrace(traceModel: TraceModel) {
        pingBackList.add(traceModel)
        pingBackJSONArray.put(traceModel.pingback)
    }

}
