/*
 * Keeps every link inside the WebView from loading anywhere. The request-based overload and the
 * older URL overload both return true, so each navigation is cancelled.
 */
package com.velleza.smartrobot.activity

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class NoNavigationWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        //防止跳转到浏览器里去
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        //防止跳转到浏览器里去
        return true
    }
}
