package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.TrailListVO;
import com.velleza.smartrobot.utils.ToastUtils;

/**
 * Names a patrol trail. Editing (start mode 1) returns the renamed trail; a new trail (start mode 0) goes
 * on to {@link TrailPointActivity} for its points and returns what that page returns.
 * Result code 200 with the trail ({@link TrailPointActivity#trailListKey}) and the start mode, as
 * {@link TrailModeActivity} expects.
 */
public class TrailNameEditActivity extends BaseActivity {
    private static final int REQUEST_POINTS = 100;

    private TrailListVO trailListVO;
    private int mode;
    private EditText nameInput;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_edit);
        mode = getIntent().getIntExtra(TrailModeActivity.startTrailKey, 0);
        trailListVO = (TrailListVO) getIntent().getSerializableExtra(TrailPointActivity.trailListKey);
        if (trailListVO == null) {
            trailListVO = new TrailListVO();
        }

        nameInput = findViewById(R.id.dialog_edit_input);
        nameInput.setText(trailListVO.trail_name);
        findViewById(R.id.dialog_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dialog_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
    }

    private void saveName() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showCenteredToast(activity, R.string.tips_name_can_not_be_null);
            return;
        }
        trailListVO.trail_name = name;
        if (mode == 0) {
            Intent intent = new Intent(activity, TrailPointActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra(TrailPointActivity.trailListKey, trailListVO);
            startActivityForResult(intent, REQUEST_POINTS);
        } else {
            Intent data = new Intent();
            data.putExtra(TrailModeActivity.startTrailKey, mode);
            data.putExtra(TrailPointActivity.trailListKey, trailListVO);
            setResult(200, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POINTS) {
            if (resultCode == 200 && data != null) {
                setResult(200, data);
                finish();
            }
        }
    }
}
