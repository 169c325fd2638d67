package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavarel.mobile.sdk.relation.DevRelationCache;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.fragments.RelateSupportDeviceControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** A scene panel's key: relating it to a scene (RelateSupportDeviceControlFragment, RelationConfigDialogFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class, qualifiers = "w411dp-h891dp")
public class RelationsTest {

    @Test
    public void relateKeyToScene() {
        SmartHomeActivity activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        TextView key1 = relateKey1ToFirstScene(activity, "Scene Panel");
        await(() -> key1.getText().toString().equals("Back Home"));

        // Back, and open the panel again with the SDK's relations forgotten: the page asks the cloud for them.
        activity.getFragmentManager().popBackStackImmediate(); // (Robolectric's onBackPressed only finishes)
        DevRelationCache.clear();
        View page = openPanel(activity, "Scene Panel");
        await(() -> target(page, "Key 1").getText().toString().equals("Back Home"));
    }

    @Test
    public void refusedRelationLeavesKeyUnlinked() {
        // The cloud can't write a relation into a panel that doesn't respond.
        SmartHomeActivity activity = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        TextView key1 = relateKey1ToFirstScene(activity, "Bedroom Panel");
        await(() -> ShadowToast.showedToast("Offline"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Not linked", key1.getText().toString());
    }

    /** Opens the panel, clicks its key 1, picks the first scene and confirms; returns the key's relation view. */
    private static TextView relateKey1ToFirstScene(SmartHomeActivity activity, String panel) {
        View page = openPanel(activity, panel);
        ((View) target(page, "Key 1").getParent()).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("RelationConfigDialogFragment") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RelationConfigDialogFragment")).getDialog().getWindow().getDecorView();
        ListView scenes = find(dialog, ListView.class, null);
        await(() -> texts(scenes).equals("Back Home\n"));
        scenes.performItemClick(scenes.getChildAt(0), 0, 0);
        find(dialog, TextView.class, "Confirm").performClick();
        return target(page, "Key 1");
    }

    /** Clicks the device in the home page's list (scrolling to it) and returns the device page. */
    private static View openPanel(SmartHomeActivity activity, String name) {
        await(() -> find(activity.getWindow().getDecorView(), RecyclerView.class, null) != null);
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class, null);
        await(() -> {
            list.scrollBy(0, texts(list).contains(name + "\n") ? 0 : 200);
            return texts(list).contains(name + "\n");
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(name + "\n")) {
                list.getChildAt(i).performClick();
            }
        }
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container)
                instanceof RelateSupportDeviceControlFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container).getView();
    }

    /** The relation shown next to a key's name. */
    private static TextView target(View page, String keyName) {
        return (TextView) ((ViewGroup) find(page, TextView.class, keyName).getParent()).getChildAt(1);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
