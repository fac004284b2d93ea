/*
 * Adapter that shows the colors from a resource array as swatches and highlights the one equal to
 * the selected color. Each row's id and item are the color value itself, which the click listener
 * reads back.
 */
package com.norvenia.photwo.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;

public class ColorListAdapter extends BaseAdapter {
    public static final String TAG = ColorListAdapter.class.getName();

    protected final LayoutInflater inflater;
    private final int[] colors;

    private int selectedColor;

    public ColorListAdapter(Context context, int selectedColor) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colors = context.getResources().getIntArray(R.array.color_collection);
        setSelectedColor(selectedColor);
    }

    /**
     * Returns the first index whose color equals the selection. It falls back to 0 when the
     * selected color is not in the array.
     */
    public int getSelectedPosition() {
        int position = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getCount() {
        return colors.length;
    }

    public Object getItem(int position) {
        return (int) getItemId(position);
    }

    /**
     * The color doubles as the id, so ids stay stable and unique only while the array holds no
     * duplicate colors.
     */
    @Override
    public long getItemId(int position) {
        return colors[position];
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; a recycled row is repainted fully
            // below.
            convertView = inflater.inflate(R.layout.popup_color_list_item, parent, false);
        }
        // The swatch is drawn with its alpha byte masked to at most 0xdd. For example, 0xff112233
        // is shown as 0xdd112233.
        int color = (Integer) getItem(position);
        ((ImageView) convertView).setImageDrawable(new ColorDrawable(color & 0xddffffff));
        // Resource 0 clears the background, so a recycled row does not keep an old highlight.
        convertView.setBackgroundResource(color == selectedColor ? R.color.frame_selected : 0);

        return convertView;
    }
}
