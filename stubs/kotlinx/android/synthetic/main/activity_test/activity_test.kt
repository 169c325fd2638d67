/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_test: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_test

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.velleza.smartrobot.R

val Activity.rv_main_functions: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_main_functions)!!
