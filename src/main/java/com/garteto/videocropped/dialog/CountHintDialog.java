/*
 * A modal dialog that shows a caller-supplied hint, writes the checkbox state to shared
 * preferences on every toggle, and passes the confirm button to a listener. Views are looked up in
 * onCreate, so the view fields stay null until the dialog is first shown. setListener has to be
 * called before the user can press confirm.
 */
package com.garteto.videocropped.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.SharedPrefUtils;

/**
 * 权益次数不足
 */

public class CountHintDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Kept for the preference write in onCheckedChanged.
     */
    private Context context;
    private String hint;

    private ImageView closeIcon;
    private TextView countText;
    private CheckBox notHintCheck;
    private Button closeButton;
    private Button confirmButton;

    private CountHintListener listener;

    public CountHintDialog(Context context, String hint) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.hint = hint;
    }

    private void initViews() {
        closeIcon = findViewById(R.id.iv_close);
        countText = findViewById(R.id.tv_count);
        notHintCheck = findViewById(R.id.cb_not_hint);
        closeButton = findViewById(R.id.fbt_close);
        confirmButton = findViewById(R.id.fbt_todo);

        countText.setText(hint);

        closeIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        notHintCheck.setOnCheckedChangeListener(this);
    }

    public void setListener(CountHintListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.d("caonima", "b :" + b);
        // Stored on each change, so the saved value follows the last toggle even if the dialog is
        // then closed without confirming.
        SharedPrefUtils.putPreference(context, "isShowHint", b);
    }

    @Override
    public void onClick(View view) {
        // The close icon and close button both just dismiss; confirm leaves the dialog open, so
        // closing it after confirm is up to the listener.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.fbt_close:
                dismiss();
                break;
            case R.id.fbt_todo:
                // Called without a null check, so setListener must have run first.
                listener.onConfirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_count_hint);
        // Must follow setContentView, because findViewById only finds views of a layout that has
        // already been set.
        initViews();
    }

    public interface CountHintListener {
        void onConfirm();
    }
}
