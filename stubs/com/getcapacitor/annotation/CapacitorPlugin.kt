/*
 * Stand-in for Capacitor's CapacitorPlugin: the name under which JavaScript reaches the plugin.
 */
package com.getcapacitor.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CapacitorPlugin(val name: String)
