/*
 * Adapts a TypedInstanceCreator to the argument-free InstanceFactory by binding it to one Type
 * given at construction.
 */
package app.download;

import java.lang.reflect.Type;

class TypeSupplier implements InstanceFactory
{
    final OwnerHolder factory;
    final TypedInstanceCreator deserializer;
    final Type type;
    
    TypeSupplier(final OwnerHolder factory, final TypedInstanceCreator deserializer, final Type type) {
        this.factory = factory;
        this.deserializer = deserializer;
        this.type = type;
    }
    
    @Override
    public Object create() {
        return this.deserializer.create(this.type);
    }
}
