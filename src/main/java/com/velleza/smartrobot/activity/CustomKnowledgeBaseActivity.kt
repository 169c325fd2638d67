/*
 * Screen for editing one custom question-and-answer entry, shown as two lists: question texts and
 * answer texts, each with a footer row that appends blank rows. Tapping a row opens
 * CustomKnowledgeBaseEditActivity with the row's index, list type and text under request code 100,
 * and onActivityResult writes the returned text back into the matching adapter. The toolbar commit
 * button gathers the non-empty rows, requires the first row of each list, serializes the entry
 * with Gson into a DataPackage and sends it through iotManager while a loading dialog shows. On
 * success the entry and the position it arrived with are returned to the caller as the result, and
 * the screen closes.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.CustomKnowledgeBase
import com.velleza.smartrobot.iot.Api
import com.velleza.smartrobot.iot.DataPackage
import com.velleza.smartrobot.iot.IotConfig
import com.velleza.smartrobot.iot.IotRequest
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.ColorDividerDecoration
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_custom_knowledge_base.*
import java.util.UUID

class CustomKnowledgeBaseActivity : BaseActivity() {
    /**
     * Intent extra keys, used both to read the incoming entry and position and to return them in
     * the result.
     */
    companion object IntentKeys {
        private val extraKnowledgeBaseKey = "Key_CustomKnowledgeBase"
        private val extraPositionKey = "Key_Position"
        val knowledgeBaseKey: String
            get() = extraKnowledgeBaseKey
        val positionKey: String
            get() = extraPositionKey
    }

    /**
     * Created on the first commit tap and set back to null when the request answers, so each later
     * commit builds a fresh dialog.
     */
    internal var loadingDialog: LoadingDialog? = null
    /**
     * Null when the screen opens without an entry; commit then creates one with a new random id.
     */
    var knowledgeBase: CustomKnowledgeBase? = null
    /**
     * Footer view of the question list; its visibility is updated when rows are added here or
     * removed by RemoveItemClickListener.
     */
    var questionView: TextView? = null
        private set
    var answerView: TextView? = null
        private set
    var questionAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
        private set
    var answerAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null
        private set
    /**
     * Taken from the launching intent (-1 when absent) and returned unchanged so the caller can
     * tell which entry was edited.
     */
    var position: Int = -1
        private set

    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle.setText(R.string.question_and_answer_editors)
        rightButton?.apply {
            visibility = View.VISIBLE
            textSize = 15.0f
            AndroidUtils.setBackgroundCompat(this, null)
            setText(R.string.commit)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            setOnClickListener {
                val questions = java.util.ArrayList<String>()
                val answers = java.util.ArrayList<String>()
                // the first entry of each list is the standard question / answer and must be filled in
                var standQuestionVisible = false
                var standAnswerVisible = false
                questionAdapter?.apply {
                    // Rows that are null or empty are skipped, so blank rows are dropped rather
                    // than sent; only index 0 decides whether the standard question is present.
                    for (i in 0..itemCount) {
                        val item = getItem(i)
                        if (!TextUtils.isEmpty(item)) {
                            if (i == 0) {
                                standQuestionVisible = true
                            }
                            questions.add(item!!)
                        }
                    }
                }
                answerAdapter?.apply {
                    for (i in 0..itemCount) {
                        val item = getItem(i)
                        if (!TextUtils.isEmpty(item)) {
                            if (i == 0) {
                                standAnswerVisible = true
                            }
                            answers.add(item!!)
                        }
                    }
                }
                // The question check runs first, so when both standard rows are empty only the
                // question tip is shown.
                if (!standQuestionVisible) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_need_standard_question)
                    return@setOnClickListener
                }
                if (!standAnswerVisible) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_need_standard_answer)
                    return@setOnClickListener
                }
                var dp = DataPackage()
                // The `!!` throws a NullPointerException if no current IoT config is stored, so
                // commit depends on one having been saved.
                val iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java)!!
                dp.api = Api.SetCustomQuestionWithAnswer
                // The destination address is built from the config's token and the source address
                // from its topic.
                dp.destAddr = DataPackage.Address.create(iotConfig.token, false)
                dp.srcAddr = DataPackage.Address.create(iotConfig.topic, false)
                if (knowledgeBase == null) {
                    knowledgeBase = CustomKnowledgeBase().apply {
                        this._id = UUID.randomUUID().toString()
                    }
                }
                // Both arrays are replaced entirely, so questions or replies that were removed or
                // left blank disappear from the saved entry; an existing _id is kept.
                knowledgeBase?.apply {
                    this.questions = questions.toTypedArray()
                    this.replies = answers.toTypedArray()
                }
                // The whole entry is serialized to JSON, and Kotlin's toByteArray encodes it as
                // UTF-8.
                dp.content = Gson().toJson(knowledgeBase).toByteArray()
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(activity).apply {
                        this.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                loadingDialog?.cancelAnim()
                            }
                        })
                    }
                }
                loadingDialog?.show()
                // The callback dismisses and clears the dialog whether or not the request
                // succeeds; only on success is the result set and the screen finished.
                iotManager.sendRequest(
                    iotConfig,
                    dp,
                    InnerClassHelper.createProxyInnerClassInstance(activity, object : IotRequest() {
                        override fun onResult(success: Boolean, dp: DataPackage?) {
                            loadingDialog?.dismiss()
                            loadingDialog = null
                            if (success) {
                                ToastUtils.showCenteredToast(activity, R.string.tips_operate_successed)
                                val intent = Intent()
                                // The result carries the same position received at launch together
                                // with the updated entry, which now holds the new arrays and, for
                                // a new entry, its generated id.
                                intent.putExtra(IntentKeys.positionKey, position)
                                intent.putExtra(IntentKeys.knowledgeBaseKey, knowledgeBase)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            } else {
                                ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed)
                            }
                        }
                    })
                )
            }
        }
    }

    /**
     * The dialog is dismissed before the activity is torn down so it does not stay attached to a
     * finished window.
     */
    override fun onDestroy() {
        loadingDialog?.apply {
            if (isShowing) dismiss()
        }
        loadingDialog = null
        super.onDestroy()
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_custom_knowledge_base)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))
        intent?.apply {
            // The entry and position must be read before the adapters are built, because the
            // adapters take their initial rows from knowledgeBase.
            this@CustomKnowledgeBaseActivity.knowledgeBase = getParcelableExtra(IntentKeys.knowledgeBaseKey)
            this@CustomKnowledgeBaseActivity.position = getIntExtra(IntentKeys.positionKey, -1)
        }
        val padding = DensityUtils.dp2px(activity, 16.0f)
        rv_questions.layoutManager = LinearLayoutManager(activity)
        rv_questions.addItemDecoration(ColorDividerDecoration(DensityUtils.dp2px(activity, 1.0f), 0xFFD6D6D6.toInt()))
        rv_questions.itemAnimator = DefaultItemAnimator()
        val questionPlus = TextView(activity).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            ViewCompat.setPaddingRelative(this, padding, padding, padding, padding)
            setTextColor(0xFF004EFF.toInt())
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setText(R.string.add_more_questions)
            // Each tap appends one blank row. The footer becomes INVISIBLE, keeping its space,
            // once the list holds 8 rows; for example, 7 rows plus one tap gives 8 and hides it.
            setOnClickListener(View.OnClickListener {
                questionAdapter?.apply {
                    this.addData("")
                    questionView?.visibility = if (this.data.size >= 8) View.INVISIBLE else View.VISIBLE
                }
            })
        }
        questionView = questionPlus
        // A new entry starts with 3 null rows, and an existing one starts with a copy of its
        // questions array in a mutable list.
        questionAdapter = CustomKnowledgeBaseQuestionAdapter(
            this,
            R.layout.rv_item_qa,
            mutableListOf(*(knowledgeBase?.questions ?: arrayOfNulls<String>(3)))
        )
        questionAdapter?.apply {
            this.addFooterView(questionPlus)
            this.bindToRecyclerView(rv_questions)
        }?.setOnItemChildClickListener { adapter, _, position ->
            if (position == adapter.itemCount - 1) return@setOnItemChildClickListener
            val intent = Intent(activity, CustomKnowledgeBaseEditActivity::class.java)
            // Questions and answers share request code 100; the edit type extra tells
            // onActivityResult which list the returned text belongs to.
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyIndex, position)
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyEditType, CustomKnowledgeBaseEditActivity.questionType)
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyContent, adapter.getItem(position) as String?)
            startActivityForResult(intent, 100)
        }

        rv_answers.layoutManager = LinearLayoutManager(activity)
        rv_answers.addItemDecoration(ColorDividerDecoration(DensityUtils.dp2px(activity, 1.0f), 0))
        rv_answers.itemAnimator = DefaultItemAnimator()
        val answerPlus = TextView(activity).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            ViewCompat.setPaddingRelative(this, padding, padding, padding, padding)
            setTextColor(0xFF004EFF.toInt())
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setText(R.string.add_more_answers)
            setOnClickListener(View.OnClickListener {
                answerAdapter?.apply {
                    this.addData("")
                    answerView?.visibility = if (this.data.size >= 8) View.INVISIBLE else View.VISIBLE
                }
            })
        }
        answerView = answerPlus
        // Built the same way as the question list, from the entry's replies or 3 null rows, with
        // its own footer button and the same limit of 8 rows.
        answerAdapter = CustomKnowledgeBaseAnswerAdapter(
            this,
            R.layout.rv_item_qa,
            mutableListOf(*(knowledgeBase?.replies ?: arrayOfNulls<String>(3)))
        )
        answerAdapter?.apply {
            this.addFooterView(answerPlus)
            this.bindToRecyclerView(rv_answers)
        }?.setOnItemChildClickListener { adapter, _, position ->
            if (position == adapter.itemCount - 1) return@setOnItemChildClickListener

            val intent = Intent(activity, CustomKnowledgeBaseEditActivity::class.java)
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyIndex, position)
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyEditType, CustomKnowledgeBaseEditActivity.answerType)
            intent.putExtra(CustomKnowledgeBaseEditActivity.keyContent, adapter.getItem(position) as String?)
            startActivityForResult(intent, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Anything other than an OK result with data from request 100 is ignored. A missing type
        // defaults to a question and a missing index defaults to 0.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && intent != null) {
            val type =
                intent.getIntExtra(CustomKnowledgeBaseEditActivity.keyEditType, CustomKnowledgeBaseEditActivity.questionType)
            val index = intent.getIntExtra(CustomKnowledgeBaseEditActivity.keyIndex, 0)
            val content = intent.getStringExtra(CustomKnowledgeBaseEditActivity.keyContent)
            if (type == CustomKnowledgeBaseEditActivity.questionType) {
                questionAdapter?.apply {
                    // An index at or beyond the last adapter position is dropped; for example,
                    // with 3 rows and the footer, itemCount is 4, so index 3 is not written. The
                    // `return` leaves onActivityResult entirely.
                    if (index >= itemCount - 1) return
                    setData(index, content)
                }
            } else if (type == CustomKnowledgeBaseEditActivity.answerType) {
                answerAdapter?.apply {
                    if (index >= itemCount - 1) return
                    setData(index, content)
                }
            }
        }
    }
}
