/*
 * Stand-in for the view properties that the Kotlin Android Extensions plugin
 * (kotlin-android-extensions: a Gradle-only compiler plugin, not available to this Maven build)
 * generated for layout fragment_home_mandi: each property finds its view by id in the Fragment's view,
 * typed as the app's callers use it (a missing view fails with a NullPointerException).
 */
package kotlinx.android.synthetic.main.fragment_home_mandi

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.velleza.smartrobot.R
import com.velleza.smartrobot.view.ReboundScrollView

val Fragment.rv_main_functions: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.rv_main_functions)!!

val Fragment.rv_edu_content: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.rv_edu_content)!!

val Fragment.mFlashView: ConvenientBanner<*>
    get() = view!!.findViewById<ConvenientBanner<*>>(R.id.mFlashView)!!

val Fragment.mBatteryContainer: View
    get() = view!!.findViewById<View>(R.id.mBatteryContainer)!!

val Fragment.mRefreshLayout: SwipeRefreshLayout
    get() = view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)!!

val Fragment.container_student_info: View
    get() = view!!.findViewById<View>(R.id.container_student_info)!!

val Fragment.mScrollView: ReboundScrollView
    get() = view!!.findViewById<ReboundScrollView>(R.id.mScrollView)!!

val Fragment.mLoadingProgress: View
    get() = view!!.findViewById<View>(R.id.mLoadingProgress)!!

val Fragment.tv_error_msg: View
    get() = view!!.findViewById<View>(R.id.tv_error_msg)!!

val Fragment.title_student_id: TextView
    get() = view!!.findViewById<TextView>(R.id.title_student_id)!!

val Fragment.title_class: TextView
    get() = view!!.findViewById<TextView>(R.id.title_class)!!

val Fragment.tv_name: TextView
    get() = view!!.findViewById<TextView>(R.id.tv_name)!!

val Fragment.tv_class: TextView
    get() = view!!.findViewById<TextView>(R.id.tv_class)!!

val Fragment.tv_student_id: TextView
    get() = view!!.findViewById<TextView>(R.id.tv_student_id)!!

val Fragment.iv_student_icon: ImageView
    get() = view!!.findViewById<ImageView>(R.id.iv_student_icon)!!
