/*
 * A modal dialog over the dialog_hint layout with a close icon and two buttons. The close icon and
 * buy button dismiss it, while the watch-video button goes to a listener that must be set
 * beforehand. Views are bound in onCreate, so the fields are null until the dialog is first shown.
 */
package com.garteto.videocropped.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;

/**
 * 次数不足
 */

public class HintDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeIcon;
    private TextView topText;
    private Button watchVideoButton;
    private Button buyVipButton;

    private HintListener listener;

    public HintDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    private void initViews() {
        // topText is looked up but given no text here, so it shows whatever the layout defines.
        topText = findViewById(R.id.tv_top);
        closeIcon = findViewById(R.id.iv_close);
        watchVideoButton = findViewById(R.id.fbt_watch_video);
        buyVipButton = findViewById(R.id.fbt_buy_vip);

        closeIcon.setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);
        buyVipButton.setOnClickListener(this);
    }

    public void setListener(HintListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.fbt_watch_video:
                // Leaves the dialog open; the listener decides whether to dismiss it.
                listener.onWatchVideo();
                break;
            case R.id.fbt_buy_vip:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint);
        initViews();
    }

    public interface HintListener {
        void onWatchVideo();
    }
}
