/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_we_chat: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_we_chat

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.ajguan.library.EasyRefreshLayout
import com.velleza.smartrobot.R

val Activity.mRecyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.mRecyclerView)!!

val Activity.mRefreshLayout: EasyRefreshLayout
    get() = findViewById<EasyRefreshLayout>(R.id.mRefreshLayout)!!

val Activity.tv_flag_new_message_received: TextView
    get() = findViewById<TextView>(R.id.tv_flag_new_message_received)!!
