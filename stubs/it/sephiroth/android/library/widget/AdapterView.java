// Stand-in for it.sephiroth.android.library.widget.AdapterView (HListView library): an adapter-backed ViewGroup with item click listeners.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    /**
     * The adapter's item at the position, or null when there is no adapter or no such position.
     */
    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // Past the end gives null, where the library asks the adapter anyway.
        return (adapter == null || position < 0 || position >= adapter.getCount())
                ? null : adapter.getItem(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Returns true when a click listener was called.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (itemClickListener == null) {
            return false;
        }
        // No accessibility click event is sent, unlike the library.
        playSoundEffect(SoundEffectConstants.CLICK);
        itemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /**
     * Returns the long-click listener's answer, or false when there is none.
     */
    public boolean performItemLongClick(View view, int position, long id) {
        return itemLongClickListener != null
                && itemLongClickListener.onItemLongClick(this, view, position, id);
    }
}
