/*
 * Shows three tappable sort headers (date, name, size) and tracks which one is active and in which
 * direction. A tap goes through onClick to selectSortType, which either switches to that type or,
 * if it is already active, flips the direction. updateArrowIcon then shows the direction on that
 * header's arrow, and only the active header's arrow is visible. Once the state has changed,
 * onClick reports the type and direction to the optional listener. The view starts on date,
 * ascending.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lomotif.ydv.editor.R;

// Sort types: 1 = date, 2 = name, 3 = size
public class SortListView extends LinearLayout implements View.OnClickListener {
    private LinearLayout rootView;
    private LinearLayout dateContainer;
    private LinearLayout nameContainer;
    private LinearLayout sizeContainer;

    private ImageView nameArrow;
    private ImageView dateArrow;
    private ImageView sizeArrow;

    /**
     * Shared by all three headers and not reset on a switch, so going from date descending to name
     * shows name descending.
     */
    private boolean ascending = true;
    /**
     * Stays 0 until initViews selects 1, which makes that first selectSortType call take the
     * switch branch.
     */
    private int sortType;
    private SortTypeChangeListener sortTypeChangeListener;

    public SortListView(Context context) {
        super(context);
        initViews(context);
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void selectSortType(int sortType) {
        if (sortType == this.sortType) {
            this.ascending = !this.ascending;
            updateArrowIcon(sortType, this.ascending);
        } else {
            this.sortType = sortType;
            // INVISIBLE rather than GONE keeps each hidden arrow's space, so the headers don't
            // shift when the selection moves.
            dateArrow.setVisibility(sortType == 1 ? View.VISIBLE : View.INVISIBLE);
            nameArrow.setVisibility(sortType == 2 ? View.VISIBLE : View.INVISIBLE);
            sizeArrow.setVisibility(sortType == 3 ? View.VISIBLE : View.INVISIBLE);
            updateArrowIcon(sortType, this.ascending);
        }
    }

    private void updateArrowIcon(int sortType, boolean isAscending) {
        // ic_selected marks ascending and ic_share marks descending; a type outside 1 to 3 changes
        // no arrow.
        Drawable drawable = getResources().getDrawable(isAscending ? R.mipmap.ic_selected : R.mipmap.ic_share);
        switch (sortType) {
            case 2:
                nameArrow.setImageDrawable(drawable);
                break;
            case 1:
                dateArrow.setImageDrawable(drawable);
                break;
            case 3:
                sizeArrow.setImageDrawable(drawable);
                break;
        }
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so rootView is the SortListView itself.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sort_list_layout, this);
        dateContainer = (LinearLayout) rootView.findViewById(R.id.date_container);
        dateContainer.setOnClickListener(this);
        nameContainer = (LinearLayout) rootView.findViewById(R.id.name_container);
        nameContainer.setOnClickListener(this);
        sizeContainer = (LinearLayout) rootView.findViewById(R.id.size_container);
        sizeContainer.setOnClickListener(this);
        nameArrow = (ImageView) rootView.findViewById(R.id.name_arrow);
        dateArrow = (ImageView) rootView.findViewById(R.id.date_arrow);
        sizeArrow = (ImageView) rootView.findViewById(R.id.size_arrow);

        // sortType is 0 here, so this takes the switch branch: the date arrow becomes visible with
        // the ascending icon, and no listener is told.
        selectSortType(1);
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void onClick(View v) {
        // The listener gets ascending after selectSortType has run, so a tap on the active date
        // header while ascending reports (1, false).
        switch (v.getId()) {
            case R.id.date_container:
                selectSortType(1);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(1, ascending);
                }
                break;
            case R.id.size_container:
                selectSortType(3);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(3, ascending);
                }
                break;
            case R.id.name_container:
                selectSortType(2);
                if (sortTypeChangeListener != null) {
                    sortTypeChangeListener.onSortTypeChanged(2, ascending);
                }
                break;
        }
    }

    public interface SortTypeChangeListener {
        void onSortTypeChanged(int sortType, boolean ascending);
    }

    /**
     * Only one listener is held; a new call replaces it, and null stops the reports.
     */
    public void setSortTypeChangeListener(SortTypeChangeListener sortTypeChangeListener) {
        this.sortTypeChangeListener = sortTypeChangeListener;
    }
}
