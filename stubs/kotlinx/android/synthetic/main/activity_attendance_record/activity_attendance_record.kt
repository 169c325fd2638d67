/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_attendance_record: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_attendance_record

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.velleza.smartrobot.R

val Activity.mRecyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.mRecyclerView)!!

val Activity.mRefreshLayout: SwipeRefreshLayout
    get() = findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)!!

val Activity.tv_department_title: View
    get() = findViewById<View>(R.id.tv_department_title)!!

val Activity.tv_group_title: View
    get() = findViewById<View>(R.id.tv_group_title)!!
