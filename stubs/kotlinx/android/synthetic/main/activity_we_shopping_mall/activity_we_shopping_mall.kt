/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_we_shopping_mall: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_we_shopping_mall

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.velleza.smartrobot.R

val Activity.mToolbarTitle: TextView
    get() = findViewById<TextView>(R.id.mToolbarTitle)!!

val Activity.mWebView: WebView
    get() = findViewById<WebView>(R.id.mWebView)!!
