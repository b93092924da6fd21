/*
 * Part of the in-memory replacement of the Realm database (see README, "Stand-ins"): the store
 * that holds the objects of one configuration, shared by every thread.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tables of objects by class. Stored objects are the objects the code holds: a query returns
 * them, and an upsert copies the new values into the stored object, so its identity stays.
 */
class RealmStore {

    private final Map<Class<?>, List<Object>> mTables = new LinkedHashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();

    /**
     * Only classes whose table has been created by an insert, query or delete are listed, since a
     * table appears on first use; Realm instead reports every model class of its schema.
     */
    synchronized Set<Class<? extends RealmModel>> classes() {
        Set<Class<? extends RealmModel>> classes = new LinkedHashSet<>();
        for (Class<?> type : mTables.keySet()) {
            classes.add(type.asSubclass(RealmModel.class));
        }
        return classes;
    }

    void begin() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mWriteLock.lock();
    }

    void end() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction");
        }
        mWriteLock.unlock();
    }

    boolean isInTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    private List<Object> table(Class<?> aClass) {
        List<Object> table = mTables.get(aClass);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(aClass, table);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> aClass) {
        return new ArrayList<>((List<E>) table(aClass));
    }

    synchronized <E> E create(Class<E> aClass, Object aPrimaryKey) {
        Field key = primaryKey(aClass);
        if (key == null) {
            throw new IllegalArgumentException(aClass.getSimpleName() + " has no primary key");
        }
        if (find(aClass, key, aPrimaryKey) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + aPrimaryKey);
        }
        E object = newInstance(aClass);
        write(key, object, aPrimaryKey);
        return insert(object);
    }

    synchronized <E> E insert(E aObject) {
        table(aObject.getClass()).add(aObject);
        manage(aObject);
        return aObject;
    }

    synchronized <E> E copyOrUpdate(E aObject) {
        return copyOrUpdate(aObject, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copyOrUpdate(E aObject, Map<Object, Object> aDone) {
        if (aObject == null) {
            return null;
        }
        if (aDone.containsKey(aObject)) {
            return (E) aDone.get(aObject);
        }
        if (aObject instanceof RealmObject && ((RealmObject) aObject).mStore == this) {
            return aObject;
        }
        Class<?> type = aObject.getClass();
        Field key = primaryKey(type);
        // A class without a primary key gets no lookup, so each call stores the object as a new
        // row; Realm's copyToRealmOrUpdate instead throws IllegalArgumentException for such a
        // class.
        Object stored = key == null ? null : find(type, key, read(key, aObject));
        // When no row matches, the object passed in becomes the stored one, and on a match its
        // values are written into the existing row, so callers keep the identity; Realm instead
        // returns a managed copy and leaves the argument unmanaged.
        Object target = stored != null ? stored : aObject;
        aDone.put(aObject, target);
        for (Field field : fields(type)) {
            Object value = read(field, aObject);
            if (value instanceof RealmObject) {
                value = copyOrUpdate(value, aDone);
            } else if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<Object>) value) {
                    items.add(item instanceof RealmObject ? copyOrUpdate(item, aDone) : item);
                }
                Object existing = read(field, target);
                if (existing instanceof RealmList) {
                    ((RealmList<Object>) existing).replaceWith(items);
                    continue;
                }
                RealmList<Object> list = new RealmList<>();
                list.replaceWith(items);
                value = list;
            }
            write(field, target, value);
        }
        if (stored == null) {
            table(type).add(target);
        }
        manage(target);
        return (E) target;
    }

    @SuppressWarnings("unchecked")
    private void manage(Object aObject) {
        if (aObject instanceof RealmObject) {
            ((RealmObject) aObject).mStore = this;
        }
        for (Field field : fields(aObject.getClass())) {
            Object value = read(field, aObject);
            if (value instanceof RealmList) {
                ((RealmList<Object>) value).mStore = this;
            } else if (value == null && field.getType() == RealmList.class) {
                RealmList<Object> list = new RealmList<>();
                list.mStore = this;
                write(field, aObject, list);
            }
        }
    }

    synchronized void delete(Object aObject) {
        table(aObject.getClass()).remove(aObject);
        for (List<Object> table : mTables.values()) {
            for (Object holder : table) {
                for (Field field : fields(holder.getClass())) {
                    Object value = read(field, holder);
                    if (value == aObject) {
                        write(field, holder, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeAll(Collections.singleton(aObject));
                    }
                }
            }
        }
        // Clearing the store link only makes the object unmanaged again: its fields stay readable
        // and it can be stored anew, whereas Realm invalidates a deleted object and throws on any
        // later access.
        if (aObject instanceof RealmObject) {
            ((RealmObject) aObject).mStore = null;
        }
    }

    synchronized void deleteAll(Class<?> aClass) {
        for (Object object : new ArrayList<>(table(aClass))) {
            delete(object);
        }
    }

    private Object find(Class<?> aClass, Field aKey, Object aValue) {
        for (Object stored : table(aClass)) {
            if (same(read(aKey, stored), aValue)) {
                return stored;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> aClass) {
        for (Field field : fields(aClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static <E> E newInstance(Class<E> aClass) {
        try {
            java.lang.reflect.Constructor<E> constructor = aClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + aClass.getName(), e);
        }
    }

    private static final Map<Class<?>, List<Field>> FIELDS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * @return the stored fields of a model class: not static, transient or @Ignore
     */
    static List<Field> fields(Class<?> aClass) {
        List<Field> fields = FIELDS.get(aClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> type = aClass; type != null && type != RealmObject.class
                    && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(aClass, fields);
        }
        return fields;
    }

    private static Field field(Class<?> aClass, String aName) {
        for (Field field : fields(aClass)) {
            if (field.getName().equals(aName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Throws, as Realm does, when a path names a field the class lacks.
     */
    static void checkPath(Class<?> aClass, String aPath) {
        Class<?> type = aClass;
        for (String name : aPath.split("\\.")) {
            Field field = type == null ? null : field(type, name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in '"
                        + aClass.getSimpleName() + "'.");
            }
            type = field.getType();
            if (type == RealmList.class) {
                java.lang.reflect.Type generic = field.getGenericType();
                type = generic instanceof java.lang.reflect.ParameterizedType
                        ? (Class<?>) ((java.lang.reflect.ParameterizedType) generic).getActualTypeArguments()[0]
                        : null;
            }
        }
    }

    /**
     * @return the values at the end of a path: one for a plain field, none for a null link, and
     * one per element where the path crosses a list
     */
    static Collection<Object> values(Object aObject, String aPath) {
        List<Object> current = new ArrayList<>();
        current.add(aObject);
        for (String name : aPath.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                Field field = field(object.getClass(), name);
                Object value = field == null ? null : read(field, object);
                if (value instanceof RealmList) {
                    next.addAll((RealmList<?>) value);
                } else if (value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    static Object read(Field aField, Object aObject) {
        try {
            return aField.get(aObject);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field aField, Object aObject, Object aValue) {
        try {
            if (aField.getType().isPrimitive() && aValue instanceof Number) {
                Number number = (Number) aValue;
                Class<?> type = aField.getType();
                if (type == int.class) {
                    aField.setInt(aObject, number.intValue());
                } else if (type == long.class) {
                    aField.setLong(aObject, number.longValue());
                } else if (type == float.class) {
                    aField.setFloat(aObject, number.floatValue());
                } else {
                    aField.set(aObject, aValue);
                }
            } else {
                aField.set(aObject, aValue);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean same(Object aLeft, Object aRight) {
        if (aLeft instanceof Number && aRight instanceof Number) {
            return compare(aLeft, aRight) == 0;
        }
        return aLeft == null ? aRight == null : aLeft.equals(aRight);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object aLeft, Object aRight) {
        if (aLeft == null || aRight == null) {
            return aLeft == null ? (aRight == null ? 0 : -1) : 1;
        }
        if (aLeft instanceof Number && aRight instanceof Number) {
            return Double.compare(((Number) aLeft).doubleValue(), ((Number) aRight).doubleValue());
        }
        if (aLeft instanceof Date && aRight instanceof Date) {
            return ((Date) aLeft).compareTo((Date) aRight);
        }
        return ((Comparable) aLeft).compareTo(aRight);
    }
}
