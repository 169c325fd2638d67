package com.velleza.smarthome.cylife;

import static com.velleza.robot.mandi.Screens.await;
import static com.velleza.robot.mandi.Screens.finished;
import static com.velleza.robot.mandi.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.quavarel.mobile.sdk.CySmarthomeContentProvider;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.relation.RepeatSchedule;
import com.quavarel.mobile.sdk.relation.TimeRelation;
import com.quavarel.mobile.sdk.relation.TimeRelationService;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.scene.TouchSwitchAction;
import com.velleza.smarthome.cylife.config.StandInELifeApplication;
import com.velleza.smarthome.cylife.ui.SmartHomeActivity;
import com.velleza.smarthome.cylife.ui.TestActivity;
import com.velleza.smarthome.cylife.ui.fragments.ChooseSceneActionsFragment;
import com.velleza.smarthome.cylife.ui.fragments.EditSceneActionFragment;
import com.velleza.smarthome.cylife.ui.fragments.EditSceneFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.ui.fragments.SceneListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Scenes from the home page's scene button (SceneListFragment in TestActivity): a new scene with a name, an execution
 * time and an action, its time edited, run, deleted; an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInELifeApplication.class)
public class ScenesTest {

    private TestActivity activity;

    @Test
    public void createEditRunAndDelete() {
        // a new scene: an empty name is refused; then its name, execution time and action
        View editor = newScene();
        editor.findViewById(R.id.rl_scene_name).performClick();
        rename("  ");
        await(() -> ShadowToast.showedToast("The input cannot be empty"));
        editor.findViewById(R.id.rl_scene_name).performClick();
        rename("Movie");
        await(() -> ((TextView) editor.findViewById(R.id.tv_scene_name)).getText().toString().equals("Movie"));
        editor.findViewById(R.id.rl_execute_time).performClick();
        setTime(20);
        assertEquals("20:00 Every day", ((TextView) editor.findViewById(R.id.tv_execute_time)).getText().toString());
        find(editor, "Add action").performClick();
        await(() -> page() instanceof ChooseSceneActionsFragment && row("Socket") != null);
        ((CompoundButton) row("Socket").findViewById(R.id.cb_selected)).setChecked(true);
        activity.findViewById(R.id.btn_toolbar_right).performClick();
        back();
        await(() -> page() instanceof EditSceneFragment && texts(editor).contains("Socket"));
        activity.findViewById(R.id.btn_toolbar_right).performClick();
        await(() -> activity.isFinishing());
        back();
        await(() -> page() instanceof SceneListFragment && row("Movie") != null);
        assertTrue(texts(row("Movie")).contains("20:00 Every day"));
        Scene movie = reload("Movie");
        assertEquals("202", movie.getDevActions().get(0).getDeviceId());
        assertEquals(20, movie.getTriggerTime().getHour());
        assertEquals(20, hour(movie.getId()));

        // its execution time edited
        ShadowToast.reset();
        menu(row("Movie"), "Edit");
        await(() -> page() instanceof EditSceneFragment && page().getView() != null);
        page().getView().findViewById(R.id.rl_execute_time).performClick();
        popupItem("Edit");
        setTime(7);
        await(() -> ShadowToast.showedToast("Operation succeeded"));
        back();
        assertEquals(7, hour(movie.getId()));

        // run: the module's account (no mobile) gets no token for the multiple-hub API (provider 3)
        await(() -> row("Movie") != null);
        row("Movie").performClick();
        await(() -> ErrorMessages.getMessage(10000).equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        menu(row("Movie"), "Delete");
        await(() -> row("Movie") == null && ShadowToast.showedToast("Operation succeeded"));
        assertNull(reload("Movie"));
    }

    /** A touch switch's action: a channel switched on, then unchecked, is left out of it. */
    @Test
    public void uncheckedChannelIsLeftOutOfTheAction() {
        find(newScene(), "Add action").performClick();
        await(() -> page() instanceof ChooseSceneActionsFragment && row("Touch switch") != null);
        row("Touch switch").performClick();
        await(() -> page() instanceof EditSceneActionFragment && find(page().getView(), SwitchCompat.class) != null);
        View channel1 = ((ViewGroup) page().getView()).getChildAt(0);
        ((CompoundButton) channel1.findViewById(R.id.mCheckbox)).setChecked(true);
        ((CompoundButton) channel1.findViewById(R.id.mSwitch)).setChecked(true);
        ((CompoundButton) channel1.findViewById(R.id.mCheckbox)).setChecked(false);
        assertEquals(-1, ((TouchSwitchAction) ReflectionHelpers.getField(page(), "act")).getSwitchState(1));
    }

    @Test
    public void otherAppsQueryTheScenes() {
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment);
        // CySmarthomeContentProvider's client: the ContentResolver query of content://<package>.CySmarthomeContentProvider
        @SuppressWarnings("unchecked")
        List<Scene> scenes = (List<Scene>) CySmarthomeContentProvider.queryData(home, 1L);
        assertEquals(1, scenes.size());
        assertEquals("Back Home", scenes.get(0).getName());
        assertEquals("231", scenes.get(0).getId());
    }

    /** The scene list from the home page's scene button, then its new scene's editor; returns the editor. */
    private View newScene() {
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class).setup().get();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.mfragment_container) instanceof MainFragment);
        home.findViewById(R.id.btn_scene).performClick();
        activity = Robolectric.buildActivity(TestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> page() instanceof SceneListFragment && row("Back Home") != null);
        activity.findViewById(R.id.btn_toolbar_right).performClick();
        await(() -> page() instanceof EditSceneFragment && page().getView() != null);
        return page().getView();
    }

    /**
     * What TestActivity.onBackPressed does after the framework's back (which in Robolectric only finishes): the page
     * below shows again.
     */
    private void back() {
        shadowOf(activity).resetIsFinishing();
        activity.getFragmentManager().popBackStackImmediate();
        page().onHiddenChanged(false);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
    }

    /** The current page's list row that shows text, or null after scrolling the list on. */
    private View row(String text) {
        RecyclerView list = find(page().getView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                return list.getChildAt(i);
            }
        }
        list.scrollBy(0, 300);
        return null;
    }

    private static void rename(String name) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The execution time dialog: hour, every day, confirm. */
    private void setTime(int hour) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("SetSceneExecutionTimeDialogFragment") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SetSceneExecutionTimeDialogFragment")).getView();
        ((WheelPicker) dialog.findViewById(R.id.wheel_hour)).setSelectedItemPosition(hour);
        ((WheelPicker) dialog.findViewById(R.id.wheel_min)).setSelectedItemPosition(0);
        ((CompoundButton) dialog.findViewById(R.id.rb_mode_every)).setChecked(true);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /** Long-clicks the row and picks the bottom menu's item. */
    private void menu(View row, String item) {
        row.performLongClick();
        popupItem(item);
    }

    private static void popupItem(String item) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> find(menu, item) != null);
        find(menu, item).performClick();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The hour of the execution time the cloud holds for the scene. */
    @SuppressWarnings("unchecked")
    private static int hour(String sceneId) {
        for (TimeRelation timer : (List<TimeRelation>) TimeRelationService.fetchTimeRelations().data) {
            if (timer.uc_scene_id.equals(sceneId)) {
                return new RepeatSchedule(timer.cron_tab).getHour();
            }
        }
        return -1;
    }

    /** The scenes as the cloud now lists them, through the SDK: the one named name, or null. */
    private static Scene reload(String name) {
        finished(callback -> SceneMgr.loadData(callback));
        for (Scene scene : SceneMgr.getScenes()) {
            if (scene.getName().equals(name)) {
                return scene;
            }
        }
        return null;
    }
}
