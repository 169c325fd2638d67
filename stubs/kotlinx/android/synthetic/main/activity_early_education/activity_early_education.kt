/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_early_education: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_early_education

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.GridView
import com.velleza.smartrobot.R

val Activity.mRefreshLayout: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)!!

val Activity.mGridView: GridView
    get() = findViewById<GridView>(R.id.mGridView)!!
