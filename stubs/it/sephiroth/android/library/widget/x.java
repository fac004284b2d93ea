// Stand-in for it.sephiroth.android.library.widget.x, the HListView library's obfuscated AdapterView.OnItemLongClickListener.
package it.sephiroth.android.library.widget;

import android.view.View;

public interface x extends AdapterView.OnItemLongClickListener {
    boolean a(AdapterView<?> parent, View view, int position, long id);

    @Override
    default boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return a(parent, view, position, id);
    }
}
