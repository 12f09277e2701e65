/*
 * Binds a property by parsing the string as a long and passing it, boxed, to a reflected setter on
 * the target object.
 */
package app.download;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class LongSetterInvoker extends PropertyBinder.ValueSetter {

	private final PropertyBinder owner;
	private final Method setter;

	LongSetterInvoker(PropertyBinder binder, Method method, Method setter) {
		super(method);
		owner = binder;
		this.setter = setter;
	}

	@Override
	public void setValue(Item attrib, Object obj, String str) {
		try {
			try {
				setter.invoke(obj, new Long(ValueParser.parseLong(str)));
			} catch (InvocationTargetException ite) {
				throw ite;
			} catch (IllegalAccessException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new BindingException(ex);
			}
		} catch (Throwable thrown) {
			// rethrow checked exceptions unchanged without declaring them
			throw LongSetterInvoker.<RuntimeException>sneakyThrow(thrown);
		}
	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown without being declared; the
	 * RuntimeException return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
