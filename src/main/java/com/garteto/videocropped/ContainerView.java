package com.garteto.videocropped;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stacks overlays full size and centred, and tracks the one being edited.
 */
public class ContainerView extends FrameLayout {
    EditableOverlayView currentCommonView;
    Context context;
    LayoutParams layoutParams;

    public ContainerView(Context context2) {
        this(context2, null);
    }

    public ContainerView(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
    }

    public ContainerView(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        this.context = context2;
        // -1 is MATCH_PARENT for both sides; gravity 17 is Gravity.CENTER.
        this.layoutParams = new LayoutParams(-1, -1);
        this.layoutParams.gravity = 17;
    }

    /**
     * Null is ignored. Other overlays leave editing first, so only the newest one shows its
     * handles.
     */
    public void addCommonView(EditableOverlayView editableOverlayView) {
        if (editableOverlayView != null) {
            clearEditing();
            addView(editableOverlayView, this.layoutParams);
            editableOverlayView.bringToFront();
            editableOverlayView.setEditing(true);
            this.currentCommonView = editableOverlayView;
        }
    }

    public void clearEditing() {
        try {
            int childCount = getChildCount();
            if (childCount > 0) {
                // Every child is cast to EditableOverlayView; any exception ends the loop quietly,
                // leaving later children unchanged.
                for (int i = 0; i < childCount; i++) {
                    ((EditableOverlayView) getChildAt(i)).setEditing(false);
                }
            }
        } catch (Exception e) {
        }
    }

    public EditableOverlayView getCurrentCommonView() {
        return this.currentCommonView;
    }

    public void removeCommonView(EditableOverlayView editableOverlayView) {
        if (editableOverlayView != null) {
            try {
                removeView(editableOverlayView);
            } catch (Exception e) {
            }
        }
    }

    public void setCurrentCommonView(EditableOverlayView editableOverlayView) {
        this.currentCommonView = editableOverlayView;
    }
}
