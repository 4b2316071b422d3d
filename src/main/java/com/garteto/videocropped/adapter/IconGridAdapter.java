/*
 * Supplies a grid of sticker icons for one of seven fixed categories, chosen once by an integer
 * passed to the constructor. The constructor points currentIcons at a category array and builds
 * one map per icon, holding its drawable under "img" and a false "pick" flag. getView reuses cells
 * through a view holder, draws each icon, labels only the add-text icon, and colours the label
 * white or gray from "pick". getItems hands out the same list that getView reads, so a changed
 * "pick" value shows the next time that cell is drawn.
 */
package com.garteto.videocropped.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconGridAdapter extends BaseAdapter {
    private List<Map<String, Object>> items;
    /**
     * Category array picked in the constructor; getView indexes it by position, which lines up
     * with items because createItems adds one map per entry in the same order.
     */
    private int[] currentIcons;
    /**
     * Its first entry is the add-text icon, the one drawable getView compares against to show the
     * add-text label.
     */
    private int[] bubbleIcons={R.drawable.ic_add_text,
            R.drawable.ic_qipao_11,
            R.drawable.ic_qipao_12,
            R.drawable.ic_qipao_13,
            R.drawable.ic_qipao_18,
            R.drawable.ic_qipao_19,
            R.drawable.ic_qipao_20,
    };
    private int[] tagIcons={R.drawable.ic_biaoqian_7,
            R.drawable.ic_biaoqian_14,
            R.drawable.ic_biaoqian_28,
            R.drawable.ic_biaoqian_29,
            R.drawable.ic_biaoqian_30,
            R.drawable.ic_biaoqian_31,
            R.drawable.ic_biaoqian_32,
            R.drawable.ic_biaoqian_33,
    };
    private int[] celebrationIcons={R.drawable.ic_qingzhu_3,
            R.drawable.ic_qingzhu_14,
            R.drawable.ic_qingzhu_26,
            R.drawable.ic_qingzhu_28,
            R.drawable.ic_qingzhu_29,
            R.drawable.ic_qingzhu_30,
            R.drawable.ic_qingzhu_31,
            R.drawable.ic_qingzhu_32,
            R.drawable.ic_qingzhu_33,
    };
    private int[] coolIcons={R.drawable.ic_cool_7,
            R.drawable.ic_cool_21,
            R.drawable.ic_cool_36,
            R.drawable.ic_cool_37,
            R.drawable.ic_cool_39,
            R.drawable.ic_cool_40,
            R.drawable.ic_cool_41,
            R.drawable.ic_cool_42,
            R.drawable.ic_cool_43,
    };
    private int[] freshIcons={R.drawable.ic_qingxin_4,
            R.drawable.ic_qingxin_23,
            R.drawable.ic_qingxin_27,
            R.drawable.ic_qingxin_28,
            R.drawable.ic_qingxin_29,
            R.drawable.ic_qingxin_30,
            R.drawable.ic_qingxin_31,
            R.drawable.ic_qingxin_36,
            R.drawable.ic_qingxin_37,
            R.drawable.ic_qingxin_38,
    };
    private int[] animalIcons={R.drawable.ic_dongwu_5,
            R.drawable.ic_dongwu_8,
            R.drawable.ic_dongwu_9,
            R.drawable.ic_dongwu_10,
            R.drawable.ic_dongwu_14,
            R.drawable.ic_dongwu_22,
            R.drawable.ic_dongwu_23,
    };
    private int[] foodIcons={R.drawable.ic_food_1,
            R.drawable.ic_food_2,
            R.drawable.ic_food_3,
            R.drawable.ic_food_4,
            R.drawable.ic_food_5,
            R.drawable.ic_food_6,
    };
    /**
     * Holds the two child views so findViewById runs only when a cell is first inflated, not on
     * every reuse.
     */
    static class GridViewHolder {
        TextView titleView;
        ImageView imageView;
    }

    /**
     * Expects type 0 to 6, mapping in order to bubble, tag, celebration, cool, fresh, animal and
     * food icons; the category stays fixed for the adapter's life.
     */
    public IconGridAdapter(int type) {
        switch (type){
            case 0:
                currentIcons=bubbleIcons;
                break;
            case 1:
                currentIcons=tagIcons;
                break;
            case 2:
                currentIcons=celebrationIcons;
                break;
            case 3:
                currentIcons=coolIcons;
                break;
            case 4:
                currentIcons=freshIcons;
                break;
            case 5:
                currentIcons=animalIcons;
                break;
            case 6:
                currentIcons=foodIcons;
                break;
        }
        // createItems assigns the field itself and also returns it, so this assignment stores the
        // same list again.
        items = createItems();
    }

    /**
     * Builds one map per icon: "img" holds the drawable id as an Integer and "pick" holds Boolean
     * false; for type 6 this gives six maps.
     */
    private List<Map<String, Object>> createItems() {
        items = new ArrayList<Map<String, Object>>();
        for (int i=0;i<currentIcons.length;i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", currentIcons[i]);
            item.put("pick", false);
            items.add(item);
        }
        return items;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, rather than the item map; the maps are reached through
     * getItems.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewHolder holder;
        // A null convertView means a new cell to inflate; otherwise the holder stored in its tag
        // is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cutting_grid_item, parent, false);
            holder = new GridViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.home_grid_txt);
            holder.imageView = (ImageView) convertView.findViewById(R.id.home_grid_img);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        Map<String, Object> item = items.get(position);
        // No item stores "title"; only the add-text cell shows a word, the sticker cells none.
        holder.titleView.setText(currentIcons[position] == R.drawable.ic_add_text
                ? parent.getContext().getString(R.string.add_text) : (String) item.get("title"));
        holder.imageView.setImageResource((Integer) item.get("img"));
        // Both branches set the same drawable as the line above, so "pick" changes only the label
        // colour: white when picked, gray otherwise. The Boolean cast relies on createItems having
        // stored "pick" for every item.
        if ((Boolean) item.get("pick")) {
            holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.whiteColor));
            holder.imageView.setImageResource(currentIcons[position]);
        } else {
            holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.gray_txt));
            holder.imageView.setImageResource(currentIcons[position]);
        }
        return convertView;
    }

}
