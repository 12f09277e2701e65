/*
 * Contract for registering a class and holding a target item, a context and a tag.
 */
package app.download;

public interface Bridge {
	void register(Class element);

	void setTarget(Item target);

	Item getTarget();

	void setContext(Object context);

	Object getTag();

}
