/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout activity_custom_knowledge_base: each property finds its view by id in the Activity,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.activity_custom_knowledge_base

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.velleza.smartrobot.R

val Activity.rv_questions: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_questions)!!

val Activity.rv_answers: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_answers)!!
