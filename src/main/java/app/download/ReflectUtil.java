package app.download;

import java.lang.reflect.Field;

/**
 * Sets a field that a framework class keeps to itself.
 */
class ReflectUtil {
	static void setField(Class<?> type, String name, Object target, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			// A missing or inaccessible field is only logged, and the call goes on.
			Logger.log("ReflectUtil: " + e);
		}
	}
}
