/*
 * Stand-in for Capacitor's JSObject: the JSON object that a call resolves with.
 */
package com.getcapacitor

import org.json.JSONObject

class JSObject : JSONObject()
