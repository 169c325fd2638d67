/*
 * Hosts a WebView that opens the configured shopping mall address and shows a toolbar title from a
 * string resource or, in one case, from the page. ShoppingMallWebViewClient loads every overridden
 * navigation in the same WebView and records it in currentUrl, which onReceivedTitle reads to
 * choose the title. Back presses, from returnBack or the back key, step through the WebView's
 * history before leaving. Lifecycle callbacks are forwarded to the WebView, and onDestroy empties,
 * detaches and destroys it before calling super.
 */
package com.velleza.smartrobot.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig

import kotlinx.android.synthetic.main.activity_we_shopping_mall.*

class WeShoppingMallActivity : BaseActivity() {

  var useWebTitle = false
    private set
  // Written by the WebViewClient on overridden navigations and read by onReceivedTitle.
  var currentUrl = ""

  override fun initToolbar2() {
    super.initToolbar2()
    this.mToolbarTitle?.setText(R.string.shopping_mall)
  }

  override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
    setContentView(R.layout.activity_we_shopping_mall)

    initToolbar2()

    this.mWebView?.let {
      it.setBackgroundColor(Color.WHITE)

      val settings = it.settings
      settings.setDefaultTextEncodingName("UTF -8")
      settings.allowContentAccess = true
      settings.javaScriptEnabled = true
      settings.domStorageEnabled = true
      settings.setAppCacheEnabled(true)
      settings.loadWithOverviewMode = true
      settings.useWideViewPort = true
      settings.blockNetworkImage = false
      settings.loadsImagesAutomatically = true
      // A cached copy is used whenever one exists, even if it is stale, and the network is used
      // only on a miss.
      settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
      settings.allowFileAccess = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        settings.mediaPlaybackRequiresUserGesture = false
      }
      settings.setSupportZoom(true)
      if (Build.VERSION.SDK_INT >= 21) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)//android 5.0以上默认不支持Mixed Content
      }

      it.webViewClient = ShoppingMallWebViewClient(it, this)

      it.webChromeClient = object : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String?) {

          // Null titles, and titles containing "shop.example" in any case, always fall back to the
          // string resource.
          if (title == null || title.contains("shop.example", true)) {
            mToolbarTitle?.setText(R.string.shopping_mall)
            return
          }

          if (!currentUrl.startsWith("https://shop.example")) {
            if (useWebTitle) {
              mToolbarTitle?.text = title
            } else {
              mToolbarTitle?.setText(R.string.shopping_mall)
            }
          } else {
            mToolbarTitle?.setText(R.string.shopping_mall)
          }

        }

      }

    }

    this.mWebView.loadUrl(VellezaConfig.getShoppingMallAddress())
  }

  override fun returnBack(view: View) {
    val webView = mWebView
    // Steps back one page in the WebView when it can; otherwise the activity handles back.
    if (webView != null && webView.canGoBack()) {
      webView.goBack()
    } else {
      onBackPressed()
    }

  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

    // The back key is consumed only when the WebView has a previous page; otherwise default
    // handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      val webView = this.mWebView
      webView?.let {
        if (it.canGoBack()) {
          it.goBack() // goBack()表示返回WebView的上一页面
          return true
        } else {
          return super.onKeyDown(keyCode, event)
        }
      }
    }

    return super.onKeyDown(keyCode, event)
  }

  override fun onResume() {
    super.onResume()
    // Forwarding pause and resume lets the WebView suspend and restart its own work with the
    // activity.
    mWebView?.onResume()
  }

  override fun onPause() {
    super.onPause()
    mWebView?.onPause()
  }

  override fun onDestroy() {
    mWebView?.let {
      // Order matters: an empty page is loaded, history is cleared, the view is removed from its
      // parent, and only then destroyed, all before super.onDestroy.
      it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
      // 清空历史记录
      it.clearHistory()
      (it.parent as? ViewGroup)?.removeView(it)
      it.destroy()
    }

    super.onDestroy()
  }

  class ShoppingMallWebViewClient(private val webView: WebView, private val activity: WeShoppingMallActivity) : WebViewClient() {

    /**
     * Set when a blank data page enters history, so that the next new entry triggers clearHistory.
     */
    private var pendingHistoryClear = false

    override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
      // The first non-empty URL is recorded even if its scheme is then rejected; s!! cannot fail
      // because emptiness was just checked.
      if (TextUtils.isEmpty(activity.currentUrl) && !TextUtils.isEmpty(s)) {
        activity.currentUrl = s!!
      }
      if (s?.startsWith("http://") == true || s?.startsWith("https://") == true) {
        view?.loadUrl(s)
        activity.currentUrl = s ?: ""
      } else {
        logger.warn(activity.className, "shouldOverrideUrlLoading() 不支持的scheme url:$s")
      }

      // Returning true always stops the WebView's own handling, so non-http(s) URLs are dropped
      // after the warning.
      return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
      request?.let {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          return super.shouldOverrideUrlLoading(view, request)
        }

        // currentUrl is updated before the scheme check, so it can hold a rejected URL.
        activity.currentUrl = it.url.toString()
        if (activity.currentUrl.startsWith("http://") || activity.currentUrl.startsWith("https://")) {
          view?.loadUrl(activity.currentUrl)
        } else {
          logger.warn(activity.className, "shouldOverrideUrlLoading() 不支持的scheme url:${activity.currentUrl}")
        }

      }
      // A null request still returns true, which cancels that navigation.
      return true
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
      super.doUpdateVisitedHistory(view, url, isReload)
      logger.warn(activity.className, "doUpdateVisitedHistory() isReload = $isReload url = $url")
      // Example: history A, then the data page D sets the flag; visiting B clears history, so B
      // has no earlier entry and going back leaves the activity.
      if (!isReload && url != null) {
        // the history entry after the blank data page gets dropped
        if (this.pendingHistoryClear) {
          this.pendingHistoryClear = false
          this.webView.clearHistory()
        }
        if (url.startsWith("data:text/html; charset=UTF-8,<html><body>")) {
          this.pendingHistoryClear = true
        }
      }

    }
  }
}
