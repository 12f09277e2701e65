/*
 * Runnable that tells the owner's list view that the view itself can now take focus.
 */
package app.download;

class FocusRunnable implements Runnable {
    final ListController owner;

    FocusRunnable(ListController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listView.focusableViewAvailable(owner.listView);
    }
}
