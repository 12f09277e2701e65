/*
 * A callback that receives each Event through its single onEvent method.
 */
package app.download;

public interface OnEventListener{
	void onEvent(Event event);

}
