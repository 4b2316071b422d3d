/*
 * Shows a price prompt with cancel and OK buttons. Each button first calls the matching method of
 * an optional DialogClickListener and then dismisses the dialog. a() inflates custom_dialog_layout
 * and keeps its three text views in fields. b() then sets the price text and wires the buttons, so
 * it needs a() to have run first or those fields are still null.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;

public class PriceDialog extends com.flyco.dialog.b.a.a_2<PriceDialog> {
    private TextView cancelButton, okButton ,priceText;
    private Context context;
    /**
     * Public, so it can also be set or replaced after construction; left null, the buttons only
     * dismiss the dialog.
     */
    public DialogClickListener clickListener;

    public interface DialogClickListener {
        void onCancelClick();
        void onOkClick();
    }

    public PriceDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PriceDialog(Context context, String title, DialogClickListener clickListener) {
        this(context);
        this.clickListener = clickListener;
    }

    @Override
    public View a() {
        // The window takes 0.4 of the screen's height (b) and 0.85 of its width (a).
        b(0.4f);
        a(0.85f);
        // Inflated with the Context saved by the constructor and no parent; the returned view is
        // what the dialog shows.
        View contentView = View.inflate(context, R.layout.custom_dialog_layout, null);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
        okButton = (TextView) contentView.findViewById(R.id.ok_btn);
        priceText = (TextView) contentView.findViewById(R.id.tv_price);
        return contentView;
    }

    @Override
    public void b() {

        // The price text is fixed in the markup, not read from resources. &ensp; inserts a space
        // before the price, and the two colors are set inline.
        priceText.setText(Html.fromHtml("<font color=\"#000000\">"+context.getString(R.string.only_need)+"</font>" +
                "<font color=\"#FF3066\">"+"&ensp;" +"¥2.99"+"</font>"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, a tap still closes the dialog.
                if (clickListener != null) {
                    clickListener.onCancelClick();
                }
                // dismiss() comes after the callback, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOkClick();
                }
                dismiss();
            }
        });
    }
}
