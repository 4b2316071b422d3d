/*
 * A modal dialog that shows a caller-supplied message above a close icon and two buttons. Only the
 * watch-video button reaches the listener; the close icon and the buy button dismiss the dialog.
 * Views are bound in onCreate, so the fields are null until the dialog is first shown.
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

public class GetCountDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String message;

    private TextView topText;
    private ImageView closeIcon;
    private Button watchVideoButton;
    private Button buyVipButton;

    private GetCountListener listener;

    public GetCountDialog(Context context, String msg) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.message = msg;
    }

    private void initViews() {
        topText = findViewById(R.id.tv_top);
        closeIcon = findViewById(R.id.iv_close);
        watchVideoButton = findViewById(R.id.fbt_watch_video);
        buyVipButton = findViewById(R.id.fbt_buy_vip);

        // The message is applied only after the layout is inflated, so text given to the
        // constructor appears the first time the dialog shows.
        topText.setText(message);

        closeIcon.setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);
        buyVipButton.setOnClickListener(this);
    }

    public void setListener(GetCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The watch-video branch neither dismisses nor checks for a null listener, so setListener
        // must be called before show, and the listener decides whether to close the dialog.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.fbt_watch_video:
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
        setContentView(R.layout.dialog_get_count);
        initViews();
    }

    public interface GetCountListener {
        void onWatchVideo();
    }
}
