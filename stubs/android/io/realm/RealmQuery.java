/*
 * Stand-in for Realm's io.realm.RealmQuery (in-memory replacement of the Realm database; see
 * README, "Stand-ins"). Fields are read by reflection under the names the queries give; a path
 * such as "artist.id" follows links, and through a list it matches any element.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * Conditions on one class. Conditions are joined by AND; or() starts another alternative;
 * beginGroup()/endGroup() bracket conditions; not() negates the next condition.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object aObject);
    }

    /** Alternatives, each a list of conditions that must all hold. */
    private static class Group {
        final List<List<Condition>> mAlternatives = new ArrayList<>();
        boolean mNegateNext;

        Group() {
            mAlternatives.add(new ArrayList<Condition>());
        }

        boolean test(Object aObject) {
            for (List<Condition> conditions : mAlternatives) {
                boolean all = true;
                for (Condition condition : conditions) {
                    if (!condition.test(aObject)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final RealmStore mStore;
    private final Class<E> mClass;
    private final Deque<Group> mGroups = new ArrayDeque<>();

    RealmQuery(RealmStore aStore, Class<E> aClass) {
        mStore = aStore;
        mClass = aClass;
        mGroups.push(new Group());
    }

    private RealmQuery<E> add(final Condition aCondition) {
        Group group = mGroups.peek();
        final boolean negate = group.mNegateNext;
        group.mNegateNext = false;
        group.mAlternatives.get(group.mAlternatives.size() - 1).add(new Condition() {
            @Override
            public boolean test(Object aObject) {
                return aCondition.test(aObject) != negate;
            }
        });
        return this;
    }

    private RealmQuery<E> any(final String aField, final ValueTest aTest) {
        RealmStore.checkPath(mClass, aField);
        return add(new Condition() {
            @Override
            public boolean test(Object aObject) {
                for (Object value : RealmStore.values(aObject, aField)) {
                    if (aTest.test(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private interface ValueTest {
        boolean test(Object aValue);
    }

    public RealmQuery<E> equalTo(String aField, final Object aValue) {
        return any(aField, new ValueTest() {
            @Override
            public boolean test(Object aFieldValue) {
                return RealmStore.same(aFieldValue, aValue);
            }
        });
    }

    public RealmQuery<E> equalTo(String aField, final String aValue, final Case aCase) {
        return any(aField, new ValueTest() {
            @Override
            public boolean test(Object aFieldValue) {
                if (aCase == Case.INSENSITIVE && aFieldValue instanceof String && aValue != null) {
                    return ((String) aFieldValue).equalsIgnoreCase(aValue);
                }
                return Objects.equals(aFieldValue, aValue);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String aField, Object aValue) {
        not();
        return equalTo(aField, aValue);
    }

    public RealmQuery<E> greaterThan(String aField, final Object aValue) {
        return any(aField, new ValueTest() {
            @Override
            public boolean test(Object aFieldValue) {
                return aFieldValue != null && RealmStore.compare(aFieldValue, aValue) > 0;
            }
        });
    }

    public RealmQuery<E> lessThan(String aField, final Object aValue) {
        return any(aField, new ValueTest() {
            @Override
            public boolean test(Object aFieldValue) {
                return aFieldValue != null && RealmStore.compare(aFieldValue, aValue) < 0;
            }
        });
    }

    public RealmQuery<E> isNull(final String aField) {
        RealmStore.checkPath(mClass, aField);
        return add(new Condition() {
            @Override
            public boolean test(Object aObject) {
                return RealmStore.values(aObject, aField).isEmpty();
            }
        });
    }

    /**
     * A path that yields no value, which isNull above treats as null, passes here too, while
     * Realm's isEmpty matches only a zero-length string, byte array or list, not null.
     */
    public RealmQuery<E> isEmpty(final String aField) {
        RealmStore.checkPath(mClass, aField);
        return add(new Condition() {
            @Override
            public boolean test(Object aObject) {
                for (Object value : RealmStore.values(aObject, aField)) {
                    if (!"".equals(value)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        mGroups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final Group group = mGroups.pop();
        return add(new Condition() {
            @Override
            public boolean test(Object aObject) {
                return group.test(aObject);
            }
        });
    }

    public RealmQuery<E> or() {
        mGroups.peek().mAlternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> not() {
        mGroups.peek().mNegateNext = true;
        return this;
    }

    private List<E> matches() {
        Group group = mGroups.getLast();
        List<E> found = new ArrayList<>();
        for (E object : mStore.all(mClass)) {
            if (group.test(object)) {
                found.add(object);
            }
        }
        return found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mStore, matches());
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return matches().size();
    }

    public RealmResults<E> findAllSorted(String aField) {
        return findAllSorted(aField, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(final String aField, final Sort aSort) {
        RealmStore.checkPath(mClass, aField);
        List<E> found = matches();
        Collections.sort(found, new Comparator<E>() {
            @Override
            public int compare(E aLeft, E aRight) {
                int result = RealmStore.compare(first(aLeft, aField), first(aRight, aField));
                return aSort == Sort.DESCENDING ? -result : result;
            }
        });
        return new RealmResults<>(mStore, found);
    }

    private static Object first(Object aObject, String aField) {
        Collection<Object> values = RealmStore.values(aObject, aField);
        return values.isEmpty() ? null : values.iterator().next();
    }

    public Number max(String aField) {
        return extreme(aField, 1);
    }

    public Number min(String aField) {
        return extreme(aField, -1);
    }

    private Number extreme(String aField, int aSign) {
        RealmStore.checkPath(mClass, aField);
        Object best = null;
        for (E object : matches()) {
            Object value = first(object, aField);
            if (value != null && (best == null || RealmStore.compare(value, best) * aSign > 0)) {
                best = value;
            }
        }
        // Realm's max and min throw on a date field, which has maximumDate and minimumDate for
        // that instead. Here a date gives its time in milliseconds as a Long.
        if (best instanceof Date) {
            return ((Date) best).getTime();
        }
        return (Number) best;
    }
}
