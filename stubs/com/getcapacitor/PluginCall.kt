/*
 * Stand-in for Capacitor's PluginCall: one call from JavaScript with its data. resolve and reject
 * leave the answer on the call for whoever made it.
 */
package com.getcapacitor

import org.json.JSONObject

class PluginCall(private val data: JSONObject) {
    var result: JSObject? = null
    var errorMessage: String? = null
    var errorCode: String? = null

    fun getString(name: String): String? = data.opt(name) as? String

    fun resolve() = resolve(JSObject())

    fun resolve(data: JSObject) {
        result = data
    }

    fun reject(message: String?, code: String?) {
        errorMessage = message
        errorCode = code
    }
}
