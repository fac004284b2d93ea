// Stand-in for it.sephiroth.android.library.widget.w, the HListView library's obfuscated AdapterView.OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.view.View;

public interface w extends AdapterView.OnItemClickListener {
    void a(AdapterView<?> parent, View view, int position, long id);

    @Override
    default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a(parent, view, position, id);
    }
}
