package app.download;

class DeferredCall implements Runnable {
	final ResultHandler	target;
	final Object			argument1;
	final Object			argument2;

	DeferredCall(ResultHandler t, Object a1, Object a2) {
		this.target = t;
		this.argument1 = a1;
		this.argument2 = a2;
	}

	@Override
	public void run() {
		this.target.handle(this.argument1, this.argument2);
	}
}
