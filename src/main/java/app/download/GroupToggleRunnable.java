/*
 * Toggles the owner's group between expanded and collapsed, then selects it; groupPosition is read
 * when run, not when the runnable is built.
 */
package app.download;

class GroupToggleRunnable implements Runnable {
    final ExpandableGroupView owner;

    GroupToggleRunnable(ExpandableGroupView expandableGroupView) {
        owner = expandableGroupView;
    }

    @Override
    public void run() {
        if (owner.isGroupExpanded(owner.groupPosition)) {
            owner.collapseGroup(owner.groupPosition);
        } else {
            owner.expandGroup(owner.groupPosition);
        }
        owner.setSelectedGroup(owner.groupPosition);
    }
}
