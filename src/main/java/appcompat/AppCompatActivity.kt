/*
 * The host activity type that Plugin.activity returns; the plugin only needs what a plain Activity
 * gives it (package manager, starting the chooser).
 */
package appcompat

import android.app.Activity

open class AppCompatActivity : Activity()
