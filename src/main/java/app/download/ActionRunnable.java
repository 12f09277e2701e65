/*
 * Calls ItemSorter.access$600 with 0 on its owner, then refreshes it.
 */
package app.download;

class ActionRunnable implements Runnable {
	final ItemSorter owner;

	ActionRunnable(ItemSorter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ItemSorter.access$600(owner, 0);
		owner.refresh();
	}
}
