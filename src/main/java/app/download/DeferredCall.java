/*
 * Wraps a ResultHandler and two fixed arguments as a Runnable, so run() later calls handle with
 * them.
 */
package app.download;

class DeferredCall implements Runnable {
	final ResultHandler	target;
	final Object			argument1;
	final Object			argument2;

	DeferredCall(ResultHandler target, Object argument1, Object argument2) {
		this.target = target;
		this.argument1 = argument1;
		this.argument2 = argument2;
	}

	@Override
	public void run() {
		this.target.handle(this.argument1, this.argument2);
	}
}
