/*
 * Supplies a fixed value, given at construction, whenever the binder asks for a property value;
 * the call's arguments are ignored.
 */
package app.download;

import java.lang.reflect.Method;

class ConstantValueInvoker extends PropertyBinder.ValueProvider {

	private final PropertyBinder owner;
	private final Object value;

	ConstantValueInvoker(PropertyBinder binder, Method method, Object value) {
		super(method);
		owner = binder;
		this.value = value;
	}

	@Override
	Object provide(Item attrib, Object obj, Object value) {
		return this.value;
	}

}
