/*
 * Long-press handler for an expandable group view that opens the view's context menu itself when
 * the group's target view is not long-clickable.
 */
package app.download;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    final ExpandableGroupView view;

    LongPressListener(ExpandableGroupView expandableGroupView) {
        this.view = expandableGroupView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!this.view.targetView.isLongClickable()) {
            // The menu info is built from the target view, the packed group position and the
            // adapter's group id, and is stored in AbsListView's mContextMenuInfo before
            // showContextMenu so the menu can read it.
            ReflectUtil.setField(AbsListView.class, "mContextMenuInfo", this.view, new ExpandableListView.ExpandableListContextMenuInfo(this.view.targetView, ExpandableListView.getPackedPositionForGroup(this.view.groupPosition), this.view.adapter.getGroupId(this.view.groupPosition)));
            this.view.showContextMenu();
        }
    }
}
