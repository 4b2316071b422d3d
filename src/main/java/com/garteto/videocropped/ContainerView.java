/*
 * Hosts overlay views stacked over its whole area and tracks which one is being edited.
 * addCommonView switches every existing child out of editing, then adds the new overlay on top,
 * centred and filling the container, and marks it editing. Overlays also report themselves through
 * setCurrentCommonView whenever their editing state changes, so currentCommonView follows the last
 * overlay touched or added.
 */
package com.garteto.videocropped;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class ContainerView extends FrameLayout {
    EditableOverlayView currentCommonView;
    Context context;
    LayoutParams layoutParams;

    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        // One LayoutParams object is passed for every child, so each overlay fills the container
        // and its touch coordinates match the container's.
        this.layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.layoutParams.gravity = Gravity.CENTER;
    }

    public void addCommonView(EditableOverlayView editableOverlayView) {
        if (editableOverlayView != null) {
            clearEditing();
            addView(editableOverlayView, this.layoutParams);
            editableOverlayView.bringToFront();
            // This runs after addView so that the overlay's parent lookup in setEditing already
            // finds this container.
            editableOverlayView.setEditing(true);
            this.currentCommonView = editableOverlayView;
        }
    }

    /**
     * Turns editing off for each child in order; an exception on any child, such as one that is
     * not an EditableOverlayView, ends the loop quietly and leaves the later children as they
     * were.
     */
    public void clearEditing() {
        try {
            int childCount = getChildCount();
            if (childCount > 0) {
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
