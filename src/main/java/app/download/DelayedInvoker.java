/*
 * Runnable that, each time it runs, calls dispatch(0) on the Scheduler given at construction.
 */
package app.download;

class DelayedInvoker implements Runnable {
    final Scheduler owner;

    DelayedInvoker(Scheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.dispatch(0);
    }
}
