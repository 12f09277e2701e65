/*
 * Creates objects by calling one given no-argument constructor on each create(). It turns the
 * checked reflection exceptions into unchecked errors.
 */
package app.download;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ConstructorInstantiator implements InstanceFactory {

    @SuppressWarnings("UnusedDeclaration")
    private final OwnerHolder outer;
    private final Constructor constructor;

    ConstructorInstantiator(OwnerHolder outerHolder, Constructor constructor) {
        this.outer = outerHolder;
        this.constructor = constructor;
    }

    @Override
    public Object create() {
        try {
            return constructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args",
                    e);
        } catch (InvocationTargetException e) {
            // Exception thrown by the called constructor.
            Throwable cause = e.getTargetException();
            // The constructor's own exception is unwrapped from InvocationTargetException, so it
            // becomes the reported cause.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args",
                    cause);
        } catch (IllegalAccessException e) {
            // Access failure surfaces as an AssertionError, not a RuntimeException, so handlers
            // that catch only RuntimeException will not catch it.
            throw new AssertionError(e);
        }
    }
}
