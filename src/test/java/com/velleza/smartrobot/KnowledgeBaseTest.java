package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.velleza.robot.KnowledgeBase;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.CustomKnowledgeBaseActivity;
import com.velleza.smartrobot.activity.CustomKnowledgeBaseEditActivity;
import com.velleza.smartrobot.activity.CustomKnowledgeBaseListActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.weavey.loading.lib.LoadingLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The robot's custom knowledge base, kept on the robot: a question with its answer taught, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class KnowledgeBaseTest {

    private final KnowledgeBase robot = StandInVellezaApplication.knowledgeBase;

    private JSONObject entry() {
        synchronized (robot) {
            return robot.entries.isEmpty() ? null : robot.entries.values().iterator().next();
        }
    }

    /** Writes the first question or answer of the Q&A page on its own edit page. */
    private static void write(CustomKnowledgeBaseActivity qa, int list, String text) {
        RecyclerView rows = qa.findViewById(list);
        rows.getChildAt(0).findViewById(R.id.itemContent).performClick();
        Intent request = shadowOf(qa).peekNextStartedActivityForResult().intent;
        CustomKnowledgeBaseEditActivity edit = Screens.next(qa);
        ((EditText) edit.findViewById(R.id.et_content)).setText(text);
        edit.findViewById(R.id.btn_right).performClick();
        shadowOf(qa).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    @Test
    public void teachChangeAndDeleteAQuestion() throws Exception {
        MainActivity main = LoginTest.logIn();
        CustomKnowledgeBaseListActivity list = RemindersTest.open(main, CustomKnowledgeBaseListActivity.class);
        LoadingLayout loading = list.findViewById(R.id.mLoadingLayout);
        Screens.await(() -> loading.getStatus() == LoadingLayout.EMPTY);

        // a new entry needs its standard question and its standard answer
        list.findViewById(R.id.btn_right).performClick();
        Intent add = shadowOf(list).peekNextStartedActivityForResult().intent;
        CustomKnowledgeBaseActivity qa = Screens.next(list);
        qa.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.toasted(qa.getString(R.string.tips_need_standard_question)));
        write(qa, R.id.rv_questions, "What is your name?");
        qa.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.toasted(qa.getString(R.string.tips_need_standard_answer)));
        write(qa, R.id.rv_answers, "I am Mandi");
        qa.findViewById(R.id.btn_right).performClick();
        Screens.await(() -> qa.isFinishing() && entry() != null);
        assertEquals("I am Mandi", entry().getJSONArray("replies").getString(0));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(qa).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.await(() -> Screens.item(rows, "What is your name?") != null);

        // the answer changed from the entry's row
        Screens.item(rows, "What is your name?").findViewById(R.id.itemContent).performClick();
        Intent change = shadowOf(list).peekNextStartedActivityForResult().intent;
        CustomKnowledgeBaseActivity edit = Screens.next(list);
        write(edit, R.id.rv_answers, "My name is Mandi");
        edit.findViewById(R.id.btn_right).performClick();
        Screens.await(() -> edit.isFinishing());
        assertEquals("My name is Mandi", entry().getJSONArray("replies").getString(0));
        shadowOf(list).receiveResult(change, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Screens.await(() -> Screens.item(rows, "My name is Mandi") != null);

        // deleted from its swipe menu
        Screens.item(rows, "My name is Mandi").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> entry() == null && Screens.toasted(list.getString(R.string.tips_delete_successed)));
    }
}
