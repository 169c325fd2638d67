package com.velleza.smartrobot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.LoginActivity;
import com.velleza.smartrobot.activity.PrivacyPolicyActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first start's agreement dialog: read the user agreement and the privacy policy, accept or refuse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class PrivacyPolicyTest {

    private static boolean agreed(Context context) {
        return context.getSharedPreferences("VellezaConfig", Context.MODE_PRIVATE).getBoolean("Key_IsAgreePrivacyPolicy", false);
    }

    /** Opens the text behind the dialog's nth link; returns the title and the page it shows. */
    private static String readLink(LoginActivity login, AlertDialog dialog, int n) {
        TextView message = Screens.find(dialog.getWindow().getDecorView(),
                login.getString(R.string.tips_privacy_policy).replace("|", ""), TextView.class);
        Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[n].onClick(message);
        PrivacyPolicyActivity page = Screens.next(login);
        String shown = page.getToolbarTitle().getText() + ": "
                + shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadData().data;
        page.finish();
        return shown;
    }

    @Test
    public void readAndAccept() {
        LoginActivity login = LoginTest.splashToLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String agreement = readLink(login, dialog, 0);
        assertTrue(agreement, agreement.startsWith(login.getString(R.string.user_argeement)) && agreement.contains("User Agreement"));
        String policy = readLink(login, dialog, 1);
        assertTrue(policy, policy.startsWith(login.getString(R.string.privacy_policy)) && policy.contains("Privacy Policy"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(() -> !dialog.isShowing());
        assertTrue(agreed(login));
    }

    @Test
    public void refuseAndLeave() {
        LoginActivity login = LoginTest.splashToLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await(() -> !dialog.isShowing());
        assertFalse(agreed(login));
    }
}
