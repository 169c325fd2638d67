/*
 * Lets the user edit one question or answer text and hands it back to the calling screen. On
 * creation it reads the edit type, index and text from the launch intent. It then sets the hint,
 * length limit and title for that type and fills the text field. The toolbar's right button
 * returns the trimmed text with the same index and type as RESULT_OK and closes the screen, so the
 * caller can tell which entry changed.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

/**
 * 自定义知识库添加和编辑activity
 */
class CustomKnowledgeBaseEditActivity : BaseActivity() {

    /**
     * Intent extra keys and edit types shared with the launching screen and read back from the
     * result.
     */
    companion object {
        // 编辑答案或者问题类型
        val questionType: Int = 1
        val answerType: Int = 2
        val keyEditType: String = "Key_EditType"

        val keyIndex: String = "Key_Index"
        val keyContent: String = "Key_Content"
    }

    private var editType: Int? = null

    private var index: Int? = null
    private var content: String? = null

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_custom_knowledge_base_edit)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))

        val intent = intent
        if (null != intent) {
            // A missing type defaults to question and a missing index to 0; content may be null,
            // which leaves the field empty.
            editType = intent.getIntExtra(keyEditType, questionType)
            index = intent.getIntExtra(keyIndex, 0)
            content = intent.getStringExtra(keyContent)
            if (null != editType && editType == questionType) {
                //编辑问题状态
                findViewById<EditText>(R.id.et_content).apply {
                    setHint(R.string.tips_edit_question)
                    // Questions are capped at 100 characters, and answers below at 200.
                    filters = arrayOf(InputFilter.LengthFilter(100))
                }
                toolbarTitle.setText(R.string.edit_question)
            } else {
                //编辑答案状态
                if (null != editType && editType == answerType) {
                    findViewById<EditText>(R.id.et_content).apply {
                        setHint(R.string.tips_edit_answer)
                        filters = arrayOf(InputFilter.LengthFilter(200))
                    }
                    toolbarTitle.setText(R.string.edit_answer)
                }
            }

            findViewById<EditText>(R.id.et_content).setText(content)
        }
    }

    override fun initToolbar2() {
        super.initToolbar2()
        // Turns the right toolbar button into a text commit button with no background, sized to
        // its content.
        rightButton?.run {
            visibility = View.VISIBLE
            textSize = 15f
            AndroidUtils.setBackgroundCompat(this, null)
            setText(R.string.commit)
            val layoutParams = getLayoutParams()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            setOnClickListener { view ->
                setResult(Activity.RESULT_OK, Intent().apply {
                    // The text is trimmed, so an all-blank entry comes back as an empty string.
                    putExtra(keyContent, this@CustomKnowledgeBaseEditActivity.findViewById<EditText>(R.id.et_content).text.toString().trim())
                    // index and editType are echoed unchanged so the caller knows which entry the
                    // text belongs to.
                    putExtra(keyIndex, index)
                    putExtra(keyEditType, editType)
                })
                finish()
            }
        }
    }
}
