/*
 * Forwards each item click from an AdapterView to the owning ListController, casting the parent to
 * ListView, so the parent must be a ListView.
 */
package app.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * <p/>
 * ListView条目点击监听
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final ListController owner;

    ItemClickListener(ListController owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        owner.handleItemClick((ListView) parent, v, position, id);
    }
}
