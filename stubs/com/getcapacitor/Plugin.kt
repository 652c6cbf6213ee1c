/*
 * Stand-in for Capacitor's Plugin: the bridge that loads a plugin sets its activity, and the
 * plugin's context is that activity.
 */
package com.getcapacitor

import android.content.Context

import appcompat.AppCompatActivity

open class Plugin {
    lateinit var activity: AppCompatActivity

    val context: Context
        get() = activity
}
