/*
 * Stand-in for Capacitor's PluginMethod: marks the plugin methods that the bridge may call.
 */
package com.getcapacitor

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PluginMethod
