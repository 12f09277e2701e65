/*
 * Marks the owner as pressed and sets the pressed state on the owner and, if present, its
 * pressedView.
 */
package app.download;

class PressedStateRunnable implements Runnable {
    final ExpandableGroupView owner;

    PressedStateRunnable(ExpandableGroupView expandableGroupView) {
        owner = expandableGroupView;
    }

    @Override
    public void run() {
        owner.markPressed();
        owner.setPressed(true);
        if (owner.pressedView != null) {
            owner.pressedView.setPressed(true);
        }
    }
}
