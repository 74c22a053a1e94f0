// Stand-in for a Firebase Realtime Database snapshot: a key and the value stored under it,
// handed back as data, in a new object of the asked class, as the real database does.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        try {
            // This stub copies fields by name from a stored Java object without converting their
            // types, whereas Firebase maps its stored data onto the class, converting a Long into
            // an int field, for example.
            Map<String, Object> data = new HashMap<String, Object>();
            for (Field field : fields(value.getClass())) {
                data.put(field.getName(), field.get(value));
            }
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            for (Field field : fields(valueType)) {
                if (data.containsKey(field.getName())) {
                    field.set(result, data.get(field.getName()));
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + valueType.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
