/*
 * Serializes and deserializes Map types through pluggable key and value adapters. create returns
 * null for non-Map types. For maps it resolves the key and value types, looks up their adapters
 * and a map factory, and builds a MapAdapter from them. MapAdapter reads either a JSON object or
 * an array of [key, value] pairs. When complex key serialization is on and any key becomes an
 * array or object, it writes the pair-array form. Otherwise it writes an object with string names.
 */
package app.download;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class MapTypeAdapterFactory implements TypeAdapterFactory {
    private final OwnerHolder constructorConstructor;
    private final boolean complexMapKeySerialization;

    public MapTypeAdapterFactory(OwnerHolder constructorConstructor, boolean complexMapKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeySerialization = complexMapKeySerialization;
    }

    @Override
    public <T> ValueAdapter<T> create(AdapterProvider gson, TypeKey<T> type) {
        Type typeKey = type.getType();
        Class rawType = type.getRawType();
        // A null result means this factory supplies no adapter for non-Map types.
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        } else {
            // Index 0 is the key type and index 1 is the value type; Map<String, Integer> resolves
            // to [String, Integer].
            Type[] keyAndValueTypes = TypeUtils.resolve(typeKey, TypeUtils.mapArgs(typeKey));
            ValueAdapter keyAdapter = this.getComponentAdapter(gson, keyAndValueTypes[0]);
            ValueAdapter valueAdapter = gson.getAdapter(TypeKey.of(keyAndValueTypes[1]));
            // Looked up once per map type; construct() is then called on every read, so each read
            // fills a fresh map.
            InstanceFactory constructor = this.constructorConstructor.get(type);
            return new MapTypeAdapterFactory.MapAdapter(gson, keyAndValueTypes[0], keyAdapter, keyAndValueTypes[1], valueAdapter, constructor);
        }
    }

    private ValueAdapter<?> getComponentAdapter(AdapterProvider gson, Type type) {
        // Both primitive boolean and Boolean keys use BooleanAdapters.BOOLEAN instead of a
        // provider lookup.
        return type != Boolean.TYPE && type != Boolean.class ? gson.getAdapter(TypeKey.of(type)) : BooleanAdapters.BOOLEAN;
    }

    final class MapAdapter<K, V> extends ValueAdapter<Map<K, V>> {
        private final ValueAdapter<K> keyAdapter;
        private final ValueAdapter<V> valueAdapter;
        private final InstanceFactory<? extends Map<K, V>> constructor;

        @Override
        public void write(ValueWriter out, Map<K, V> value) throws IOException {
            writeMap(out, value);
        }

        @Override
        public Map<K, V> read(ValueReader in) {
            return readMap(in);
        }

        public MapAdapter(AdapterProvider context, Type keyType, ValueAdapter<K> keyAdapter, Type valueType, ValueAdapter<V> valueAdapter, InstanceFactory<? extends Map<K, V>> constructor) {
            // The declared key and value types are kept together with each adapter inside a
            // RuntimeValueAdapter.
            this.keyAdapter = new RuntimeValueAdapter(context, keyAdapter, keyType);
            this.valueAdapter = new RuntimeValueAdapter(context, valueAdapter, valueType);
            this.constructor = constructor;
        }

        public Map<K, V> readMap(ValueReader in) {
            // A NULL token gives a null map, BEGIN_ARRAY selects the pair form, and any other
            // token is read as an object. Both [["a",1]] and {"a":1} yield a map from a to 1.
            TokenType peek = in.peek();
            if (peek == TokenType.NULL) {
                in.nextNull();
                return null;
            } else {
                Map map = (Map) this.constructor.construct();
                Object key;
                if (peek == TokenType.BEGIN_ARRAY) {
                    in.beginArray();

                    while (in.hasNext()) {
                        // Each element must itself be a two-element array: key first, then value,
                        // then the closing bracket.
                        in.beginArray();
                        key = this.keyAdapter.read(in);
                        Object modified = this.valueAdapter.read(in);
                        // put returns the earlier value for a key, so a non-null result means the
                        // input repeated that key.
                        Object replaced = map.put(key, modified);
                        if (replaced != null) {
                            throw new DuplicateKeyException("duplicate key: " + key);
                        }

                        in.endArray();
                    }

                    in.endArray();
                } else {
                    in.beginObject();

                    while (in.hasNext()) {
                        // ReaderUtils.INSTANCE.skip runs before each key, and then the same key
                        // adapter reads the key as in the pair form.
                        ReaderUtils.INSTANCE.skip(in);
                        key = this.keyAdapter.read(in);
                        Object value = this.valueAdapter.read(in);
                        Object replaced = map.put(key, value);
                        if (replaced != null) {
                            throw new DuplicateKeyException("duplicate key: " + key);
                        }
                    }

                    in.endObject();
                }

                return map;
            }
        }

        public void writeMap(ValueWriter out, Map<K, V> map) throws IOException {
            if (map == null) {
                out.nullValue();
            } else {
                int i;
                Entry entry;
                // Without complex key serialization, every key is written as String.valueOf(key),
                // so 1 becomes "1" and a null key becomes "null".
                if (!MapTypeAdapterFactory.this.complexMapKeySerialization) {
                    out.beginObject();
                    Iterator iterator = map.entrySet().iterator();

                    while (iterator.hasNext()) {
                        entry = (Entry) iterator.next();
                        out.name(String.valueOf(entry.getKey()));
                        this.valueAdapter.write(out, (V) entry.getValue());
                    }

                    out.endObject();
                } else {
                    // Every key is turned into a tree before anything is written, because the
                    // output form depends on whether any key is an array or object.
                    int allowWrite = 0;
                    List keyNodes = new ArrayList(map.size());
                    List values = new ArrayList(map.size());

                    ElementNode valueList;
                    // The loop's update clause ORs in 1 whenever the key just added is an array or
                    // object. One such key switches the whole map to pair form.
                    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); allowWrite |= valueList.isArray() || valueList.isObject() ? 1 : 0) {
                        Entry entry1 = (Entry) iterator.next();
                        valueList = this.keyAdapter.toTree((K) entry1.getKey());
                        // keyNodes and values grow in step, so index i in both lists refers to the
                        // same entry.
                        keyNodes.add(valueList);
                        values.add((V) entry1.getValue());
                    }

                    // keys that become arrays or objects are written as [key, value] pairs
                    if (allowWrite != 0) {
                        // Pair form example: a key whose tree is [1,2] with value "v" is written
                        // as [[[1,2],"v"]].
                        out.beginArray();

                        for (i = 0; i < keyNodes.size(); ++i) {
                            out.beginArray();
                            ElementWriters.write((ElementNode) keyNodes.get(i), out);
                            this.valueAdapter.write(out, (V) values.get(i));
                            out.endArray();
                        }

                        out.endArray();
                    } else {
                        // This branch only runs when no key tree is an array or object, so
                        // keyToString sees only primitive or null nodes.
                        out.beginObject();

                        for (i = 0; i < keyNodes.size(); ++i) {
                            out.name(this.keyToString((ElementNode) keyNodes.get(i)));
                            this.valueAdapter.write(out, (V) values.get(i));
                        }

                        out.endObject();
                    }
                }

            }
        }

        /**
         * Number keys become their decimal text, booleans become "true" or "false", strings stay
         * as they are, and a null node becomes "null". Any other node kind raises AssertionError.
         */
        private String keyToString(ElementNode elementNode) {
            if (elementNode.isPrimitive()) {
                PrimitiveNode primitive = elementNode.asPrimitive();
                if (primitive.isNumber()) {
                    return String.valueOf(primitive.asNumber());
                } else if (primitive.isBoolean()) {
                    return Boolean.toString(primitive.asBoolean());
                } else if (primitive.isString()) {
                    return primitive.asString();
                } else {
                    throw new AssertionError();
                }
            } else if (elementNode.isNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }
    }
}
