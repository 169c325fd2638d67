package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.WeShoppingMallActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The web mall: the page at the mall's address setting (a local page here), its web links followed in the page,
 * other schemes not, the back key going back in the page. Opened as the mall tile of the other robots opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class ShoppingMallTest {

    @Test
    public void shopInTheMall() throws Exception {
        File page = Files.createTempFile("mall", ".html").toFile();
        Files.write(page.toPath(), "<html><title>Mall</title><body><a href='http://127.0.0.1/item'>Toy</a></body></html>".getBytes());
        VellezaConfig.saveConfig(VellezaConfig.Config.ShoppingMallAddress, page.toURI().toString());
        MainActivity main = LoginTest.logIn();
        WeShoppingMallActivity mall = Robolectric.buildActivity(WeShoppingMallActivity.class,
                new Intent(main, WeShoppingMallActivity.class)).setup().get();
        WebView web = mall.findViewById(R.id.mWebView);
        assertEquals(page.toURI().toString(), shadowOf(web).getLastLoadedUrl());
        assertEquals(mall.getString(R.string.shopping_mall), ((TextView) mall.findViewById(R.id.mToolbarTitle)).getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/item"));
        assertEquals("http://127.0.0.1/item", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/item", mall.getCurrentUrl());
        // a payment app's link is not opened in the page
        client.shouldOverrideUrlLoading(web, "alipays://platformapi/pay");
        assertEquals("http://127.0.0.1/item", shadowOf(web).getLastLoadedUrl());

        // the back key goes back in the page (the pages loaded are the web view's history)
        shadowOf(web).pushEntryToHistory(page.toURI().toString());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/item");
        mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!mall.isFinishing());
    }
}
