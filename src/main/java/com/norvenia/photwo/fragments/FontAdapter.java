/*
 * List adapter for the font popup, where each row previews one font by drawing sample text in that
 * typeface. Font ids come from TypefaceManager at construction, positions map to ids through that
 * array, and ids map back to typefaces on demand. The row whose id equals the selected id gets the
 * selected background. Callers move the highlight by setting the id and then notifying the
 * adapter.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.stickers.gesture.TypefaceManager;

public class FontAdapter extends BaseAdapter {

    public static final String TAG = FontAdapter.class.getName();

    private final int[] fontIds;
    private final Context context;
    protected final LayoutInflater inflater;

    /**
     * Compared against each row's font id in getView; setting it alone does not redraw rows.
     */
    private int selectedFontId;

    /**
     * selectedFontId is the font id selected at the start.
     */
    public FontAdapter(Context context, int selectedFontId) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fontIds = TypefaceManager.getFontIndices(context);
        this.selectedFontId = selectedFontId;
    }

    public void setSelectedFontId(int selectedFontId) {
        this.selectedFontId = selectedFontId;
    }

    @Override
    public int getCount() {
        return fontIds.length;
    }

    @Override
    public Object getItem(int position) {
        return TypefaceManager.getTypeface(context, (int) getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        // The item id is the font id itself, not the position, which is why hasStableIds can
        // return true.
        return fontIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            view = inflater.inflate(R.layout.popup_font_list_item, parent, false);
        }

        Typeface tf = (Typeface) getItem(position);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTypeface(tf);
        tv.setText("Abc");

        // A background resource of 0 clears the highlight on a recycled row that was selected
        // before.
        int bgId = getItemId(position) == selectedFontId ? R.color.frame_selected : 0;
        view.setBackgroundResource(bgId);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
