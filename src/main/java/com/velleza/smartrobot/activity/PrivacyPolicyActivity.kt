/*
 * Shows the bundled privacy policy or user agreement as local HTML in a WebView, and supplies
 * helpers that other screens use to offer those documents. createAgreementLinks adds a row of two
 * tappable links at the bottom of a host activity. When asked, it hides that row and shows the
 * consent dialog if acceptance is not yet stored. showPrivacyDialog builds that non-cancelable
 * dialog; its text spans and the row links reopen this activity, and the isPrivacyPolicy extra
 * chooses the document. The acceptance flag lives under Key_IsAgreePrivacyPolicy in the
 * VellezaConfig preferences and is written by the agree and disagree listeners.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.DensityUtils

class PrivacyPolicyActivity : BaseActivity() {
    /**
     * Chooses which document and title are shown; it stays true, meaning the privacy policy,
     * unless the extra says otherwise.
     */
    private var isPrivacyPolicy = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initToolbar2() {
        super.initToolbar2()
        // The title depends on isPrivacyPolicy, so it is only right once
        // loadViewAndDataAfterOnCreate has read the extra and calls this again.
        toolbarTitle.setText(if (isPrivacyPolicy) R.string.privacy_policy else R.string.user_argeement)
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_privacy_policy)
        // A missing extra means true, so callers that want the user agreement must pass false.
        isPrivacyPolicy = intent.getBooleanExtra("isPrivacyPolicy", true)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))
        // If the layout has no mWebView, nothing below runs and the screen stays empty.
        val webView: WebView? = findViewById(R.id.mWebView)

        // Reads PrivacyPolicy.html or UserAgreement.html from assets, depending on the flag, into
        // one string before any WebView setting is changed.
        webView?.let {
            //读取协议文本,并替换为当前应用名
            val webViewText = assets.open(if (isPrivacyPolicy) "PrivacyPolicy.html" else "UserAgreement.html").reader().readText().replace("智能机器人", getString(
                R.string.app_name))
            //配置webview
            val settings = it.settings
            settings.defaultTextEncodingName = "UTF-8"
            settings.allowContentAccess = true

            //调整视图,支持放大
            settings.supportZoom()
            // Text is drawn at 200 percent of its normal size.
            settings.textZoom = 200

            settings.javaScriptEnabled = false //禁用JavaScript

            //本地存储
            settings.domStorageEnabled = false //禁用本地存储
            settings.setAppCacheEnabled(false) //禁用应用缓存

            //全屏显示
            settings.loadWithOverviewMode = true //缩放至适合当前屏幕
            settings.useWideViewPort = true


            //图片加载
            settings.blockNetworkImage = false// 不禁止加载网络图片
            settings.loadsImagesAutomatically = true //图片自动加载

            //缓存
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) //只要本地有就用本地,没有再从网络加载


            //允许加载文件
            settings.allowFileAccess = true

            //设置是否允许视频自动播放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets media start without a tap on API 17 and up; the setter is guarded because
                // older versions lack it.
                settings.mediaPlaybackRequiresUserGesture = false
            }

            settings.setSupportZoom(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            //拦截页面跳转
            it.webViewClient = NoNavigationWebViewClient()
            // A plain WebChromeClient is set, while link navigation stays blocked by
            // NoNavigationWebViewClient.
            it.webChromeClient = WebChromeClient()
            // The page content comes only from the string built above, not from a file or network
            // URL.
            it.loadData(webViewText, "text/html", "utf-8")
        }
    }

    override fun onBackPressed() {
        // Back always finishes the screen directly, so WebView history is never stepped through.
        finish()
    }

    /**
     * Forwards resume and pause to the WebView so its processing follows the activity; the view is
     * looked up again each time and the call is skipped if it is absent.
     */
    override fun onResume() {
        super.onResume()
        val webView: WebView? = findViewById(R.id.mWebView)
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        val webView: WebView? = findViewById(R.id.mWebView)
        webView?.onPause()
    }

    override fun onDestroy() {
        val webView: WebView? = findViewById(R.id.mWebView)
        webView?.let {
            // Blanks the page, clears history and detaches the view before destroy, since a
            // WebView is to be destroyed only after removal from the view hierarchy.
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            it.clearHistory();
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy();
        }
        // super runs last, after the WebView has been torn down.
        super.onDestroy()
    }
    companion object {
        @JvmStatic
        @JvmOverloads
        fun createAgreementLinks(activity: Activity,hideAndPrompt:Boolean = false,normalColor:Int = 0xff72ac34.toInt(),pressedColor:Int = 0x9972ac34.toInt()) : LinearLayout{
            // The row is overlaid on the activity's content frame, on top of whatever layout that
            // frame holds.
            val activityContainer = activity.findViewById<FrameLayout>(android.R.id.content)
            val linkContainer = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply{
                    // Centered horizontally and anchored to the bottom, 16dp above the edge.
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    bottomMargin = DensityUtils.dp2px(context,16f)
                }
            }
            val padding =  DensityUtils.dp2px(activity, 8f)
            // The bottom padding is half of the other sides, for example 4dp under 8dp.
            val paddingBottom = padding/2
            val toUserArgeement =  TextView(activity).apply {
                setPadding(padding,padding,padding,paddingBottom)
                setText(R.string.user_argeement)
                textSize = 16f
                // The pressed state must come first. A ColorStateList picks the first matching
                // state set, and the empty set matches every state, so with the order swapped
                // pressedColor would never show.
                setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed),IntArray(0)), intArrayOf(pressedColor, normalColor)))
                setOnClickListener(UserAgreementClickListener(padding, pressedColor, normalColor, activity))
            }
            val toPrivacyPolicy = TextView(activity).apply {
                setPadding(padding,padding,padding,paddingBottom)
                setText(R.string.privacy_policy)
                textSize = 16f
                setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed),IntArray(0)), intArrayOf(pressedColor, normalColor)))
                setOnClickListener(PrivacyPolicyClickListener(padding, pressedColor, normalColor, activity))
            }

            activityContainer.addView(linkContainer)
            linkContainer.addView(toUserArgeement,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            linkContainer.addView(TextView(activity).apply {
                // This top padding is 4 raw pixels, not converted from dp.
                setPadding(0,4,0,0)
                setText("|")
                textSize = 16f
                setTextColor(normalColor)
            },ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            linkContainer.addView(toPrivacyPolicy,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            // With hideAndPrompt, the row is still built and returned but stays GONE until the
            // caller changes its visibility.
            if(hideAndPrompt)
                linkContainer.visibility = View.GONE
            // The dialog appears only when hideAndPrompt is set and no true flag is stored. A
            // missing flag counts as not agreed, and a false flag stored by the disagree button
            // prompts again.
            if(hideAndPrompt && !activity.getSharedPreferences("VellezaConfig",Activity.MODE_PRIVATE).getBoolean("Key_IsAgreePrivacyPolicy",false)){
                // Posting queues the dialog on the UI thread so that it is shown after this call
                // returns, not during it.
                activityContainer.post(ShowAgreementDialogRunnable(activity))
            }
            return linkContainer
        }
        /**
         * The body text comes from tips_privacy_policy, which marks its two links with four '|'
         * characters: the first pair surrounds the user-agreement words and the second pair
         * surrounds the privacy-policy words.
         */
        fun showPrivacyDialog(activity: Activity){
            val dialogBuilder = AlertDialog.Builder(activity).setTitle(R.string.title_privacy_policy_dialog).setPositiveButton(R.string.text_agree, AgreeClickListener(activity))
            dialogBuilder.setNegativeButton(R.string.text_disagree, DisagreeClickListener(activity))
            val privacyPolicy = activity.getString(R.string.tips_privacy_policy)
            // The string needs at least four '|' characters. With fewer, indexOf yields -1 and the
            // span bounds below become invalid.
            val firstIndex = privacyPolicy.indexOf('|')
            val secondIndex = privacyPolicy.indexOf('|',firstIndex+1)
            val thirdIndex = privacyPolicy.indexOf('|',secondIndex+1)
            val fourthIndex = privacyPolicy.indexOf('|',thirdIndex+1)
            dialogBuilder.setView(
                TextView(activity).apply {
                    // LinkMovementMethod lets the ClickableSpans receive taps, and the mask also
                    // turns plain web URLs into links.
                    movementMethod = LinkMovementMethod.getInstance()
                    autoLinkMask = Linkify.WEB_URLS
                    val builder = SpannableStringBuilder(privacyPolicy.replace("|",""))

                    // Offsets refer to the text after every '|' is removed. The first link has one
                    // marker before it, so it runs from firstIndex to secondIndex-1 exclusive. The
                    // second link has three markers before it, so it runs from thirdIndex-2 to
                    // fourthIndex-3. For a|bc|d|ef| the indices are 1, 4, 6 and 9, the stripped
                    // text is abcdef, and the spans cover bc [1,3) and ef [4,6).
                    builder.setSpan(UserAgreementSpan(
                        privacyPolicy, activity, firstIndex, secondIndex, thirdIndex, fourthIndex
                    ),firstIndex,secondIndex-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(PrivacyPolicySpan(
                        privacyPolicy, activity, firstIndex, secondIndex, thirdIndex, fourthIndex
                    ),thirdIndex-2,fourthIndex-1-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    //设置文本
                    text = builder
                    textSize = 16f
                    // 24dp of side padding, with half of that above and below.
                    val padding  = DensityUtils.dp2px(context, 24f)
                    val paddingVertical  = padding/2
                    setPadding(padding,paddingVertical,padding,paddingVertical)
                    //设置默认文字颜色
                    setTextColor(Color.BLACK)
                }
            )
            dialogBuilder.create().apply {
                // Neither an outside tap nor back dismisses the dialog, so only the agree or
                // disagree button closes it.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                show()
            }
        }
    }
}
