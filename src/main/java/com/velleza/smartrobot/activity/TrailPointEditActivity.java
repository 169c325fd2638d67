/*
 * Edits one trail point passed in under "trailVO_key" and, on save, returns it under the same key
 * with result code 200. The form holds a name, a head direction chosen by two toggles tracked in
 * selectedHead, the before-task text, and an action type picked from ActionTypeAdapter's grid.
 * Picking a media type opens a dialog filled from TrailMainActivity.resource, and the chosen entry
 * becomes the content. Saving writes the form back into the same TrailVO, removes spaces, and
 * checks that name, type and content are set.
 */
package com.velleza.smartrobot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.TrailVO;
import com.velleza.smartrobot.entity.Trail_Task_VO;
import com.velleza.smartrobot.utils.DeviceUtils;

import java.util.List;

public class TrailPointEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText beforeEdit;
    private EditText afterEdit;
    private TextView leftHeadText;
    private TextView rightHeadText;
    private EditText contentEdit;
    private GridView actionGrid;
    private ActionTypeAdapter actionAdapter;
    private TrailVO mTrailVO;
    /**
     * 1 means head_left and 2 means head_right; setLastIndex keeps the two toggle backgrounds in
     * step with it.
     */
    private int selectedHead = 1;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trail_edit);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        initViews();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText("编辑巡逻点");
    }

    private void initViews() {

        // Precondition: a TrailVO must be passed. TrailPointActivity sends a new empty one for an
        // add and the existing point for an edit.
        mTrailVO = (TrailVO) getIntent().getSerializableExtra("trailVO_key");
        logger.info("TTT", "mTrailVO:" + mTrailVO.toString());

        nameEdit = (EditText) findViewById(R.id.et_trail_point_add_name);

        beforeEdit = (EditText) findViewById(R.id.et_trail_point_add_task_before);
        afterEdit = (EditText) findViewById(R.id.et_trail_point_add_task_after);
        leftHeadText = (TextView) findViewById(R.id.tv_trail_point_add_task_head_left);
        rightHeadText = (TextView) findViewById(R.id.tv_trail_point_add_task_head_right);
        leftHeadText.setOnClickListener(this);
        rightHeadText.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_dialog_trail_add_content);
        actionGrid = (GridView) findViewById(R.id.gridview_edit_trail_action_type);


        actionAdapter = new ActionTypeAdapter(this);

        actionGrid.setAdapter(actionAdapter);
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("TTTT", actionAdapter.selectedType + " | " + actionAdapter.getType(position));
                // Only a change of type clears the content. Tapping the selected type again keeps
                // it and, for a media type, opens the picker again.
                if (!actionAdapter.selectedType.equals(actionAdapter.getType(position))) {
                    contentEdit.setText("");
                }

                actionAdapter.selectedType = actionAdapter.getType(position);
                actionAdapter.notifyDataSetChanged();

                // text opens no dialog; the user types the content directly.
                if (actionAdapter.selectedType.equals("music")) {
                    showContentDialog(TrailMainActivity.resource.audio_List, "music");
                } else if (actionAdapter.selectedType.equals("video")) {
                    showContentDialog(TrailMainActivity.resource.video_List, "video");
                } else if (actionAdapter.selectedType.equals("image")) {
                    showContentDialog(TrailMainActivity.resource.image_List, "image");
                }
            }
        });


        // Only the first task sets the head toggle: action_type head_right selects 2 and any other
        // value selects 1, and that task's content fills the before field. With no tasks
        // selectedHead stays 1 and setLastIndex is not called.
        Trail_Task_VO trail_task_vo = mTrailVO.getTrailTaskVO();
        if (trail_task_vo != null
                && trail_task_vo.task_list != null && trail_task_vo.task_list.size() > 0) {

            if (trail_task_vo.task_list.get(0).action_type.equals("head_right")) {
                setLastIndex(2);
            } else {
                setLastIndex(1);
            }
            beforeEdit.setText(trail_task_vo.task_list.get(0).content);
        }


        nameEdit.setText("" + mTrailVO.name);
        contentEdit.setText(mTrailVO.content);

        // Restores the stored type so its grid cell is drawn as checked.
        actionAdapter.selectedType = mTrailVO.action_type;
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Values other than 1 or 2 change selectedHead without touching either background, and saving
     * then treats them as head_right.
     */
    public void setLastIndex(int index) {
        selectedHead = index;

        switch (selectedHead) {
            case 1:
                leftHeadText.setBackgroundResource(R.drawable.trail_postion_action_type_checked);
                rightHeadText.setBackgroundResource(R.drawable.trail_postion_action_type_unchecked);
                break;
            case 2:
                leftHeadText.setBackgroundResource(R.drawable.trail_postion_action_type_unchecked);
                rightHeadText.setBackgroundResource(R.drawable.trail_postion_action_type_checked);
                break;

        }
    }

    /**
     * With an empty list the hint shows instead of the list. Tapping an entry copies it into
     * contentEdit and closes the dialog; the back button closes it without changing anything.
     */
    public void showContentDialog(List<String> content_List, String type_name) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(com.velleza.smartrobot.R.layout.dialog_trail_action_content_list, null);

        setDialogTitle((TextView) dialogView.findViewById(R.id.tv_trail_action_content_title), type_name);

        TextView hintView = (TextView) dialogView.findViewById(R.id.tv_trail_action_content_hint);

        ListView listView = (ListView) dialogView.findViewById(R.id.listView_trail_action_content);

        if (content_List.size() == 0) {
            hintView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        final ContentListAdapter adapter = new ContentListAdapter(this, content_List);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contentEdit.setText(adapter.getContent(position));
                dialog.dismiss();
            }
        });

        dialogView.findViewById(com.velleza.smartrobot.R.id.button_trail_action_content_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //设置对话框的布局对象
        dialog.setContentView(dialogView);

        dialog.show();
    }

    /**
     * Sets a title only for music, video and image; any other name leaves the layout's own title
     * text.
     */
    public void setDialogTitle(TextView textView, String type_name) {
        switch (type_name) {
            case "music":
                textView.setText("音乐列表");
                break;
            case "video":
                textView.setText("视频列表");
                break;
            case "image":
                textView.setText("图片列表");
                break;

        }
    }

    /**
     * Handles the two head toggles and the save button; views with other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_trail_point_add_task_head_left:
                setLastIndex(1);
                break;

            case R.id.tv_trail_point_add_task_head_right:
                setLastIndex(2);
                break;

            case R.id.button_save_trail_point:
                // " +" removes every run of spaces, not just those at the ends: "Hall A" becomes
                // "HallA".
                mTrailVO.name = nameEdit.getText().toString().replaceAll(" +", "");
                mTrailVO.action_type = actionAdapter.selectedType;

                // Only typed text loses its spaces; media content keeps the exact name picked in
                // the dialog.
                if (mTrailVO.action_type.equals("text")) {
                    mTrailVO.content = contentEdit.getText().toString().replaceAll(" +", "");
                } else {
                    mTrailVO.content = contentEdit.getText().toString();
                }


                String head = "";
                if (selectedHead == 1) {
                    head = "head_left";
                } else {
                    head = "head_right";
                }
                // task_before joins the head and the text with *, so head_left and "wave" give
                // "head_left*wave".
                mTrailVO.task_before = head + "*" + beforeEdit.getText().toString();
                // Each failed check shows a toast and keeps the screen open without setting a
                // result.
                if (TextUtils.isEmpty(mTrailVO.name)) {
                    Toast.makeText(this, "执行地点不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mTrailVO.action_type)) {
                    Toast.makeText(this, "任务类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mTrailVO.content)) {
                    Toast.makeText(this, "任务内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                logger.info("TTT", "mTrailVO:" + mTrailVO.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("trailVO_key", mTrailVO);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // Code 200 is the result code TrailPointActivity.onActivityResult acts on.
                setResult(200, intent);
                finish();
                break;

        }
    }

    /**
     * Grid of selectable action types. selectedType starts empty, so no cell is checked until
     * initViews or a tap sets it.
     */
    class ActionTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] types = {"text", "music", "video"};
        public String selectedType = "";

        public ActionTypeAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        public String getType(int index) {
            return types[index];
        }

        @Override
        public Object getItem(int position) {
            return getType(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActionTypeHolder holder;

            if (convertView == null) {
                holder = new ActionTypeHolder();
                convertView = inflater.inflate(R.layout.trail_point_action_type_item, null);

                holder.label = (TextView) convertView.findViewById(R.id.tv_trail_point_type_name);

                convertView.setTag(holder);
            } else {
                holder = (ActionTypeHolder) convertView.getTag();
            }

            final String type = types[position];

            if (selectedType.equals(type)) {
                holder.label.setBackgroundResource(R.drawable.trail_postion_action_type_checked);
            } else {
                holder.label.setBackgroundResource(R.drawable.trail_postion_action_type_unchecked);
            }


            // The label comes from DeviceUtils.translateContentType, while the raw type string is
            // what gets stored in the point.
            holder.label.setText(DeviceUtils.translateContentType(type));

            return convertView;
        }
    }

    class ActionTypeHolder {
        TextView label;
    }

    /**
     * List of content names for the picker dialog, each shown exactly as given.
     */
    class ContentListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> contents;

        public ContentListAdapter(Context context, List<String> list) {
            inflater = LayoutInflater.from(context);
            contents = list;
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        public String getContent(int index) {
            return contents.get(index);
        }

        @Override
        public Object getItem(int position) {
            return getContent(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContentHolder holder;

            // Same holder-in-tag reuse as the other adapters, so a row's TextView is looked up
            // only once.
            if (convertView == null) {
                holder = new ContentHolder();
                convertView = inflater.inflate(R.layout.dialog_trail_action_content_list_item, null);

                holder.contentText = (TextView) convertView.findViewById(R.id.textView_trail_action_content_list_item);

                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }

            logger.info("TTT", "content_List:" + contents.get(position));

            holder.contentText.setText(contents.get(position));


            return convertView;
        }

    }

    class ContentHolder {
        TextView contentText;
    }
}
