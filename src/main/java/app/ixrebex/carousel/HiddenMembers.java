/*
 * Reads, writes and invokes non-public members by name through reflection. The search starts at
 * the target's runtime class and climbs the superclass chain, so members declared on a parent are
 * found too. get and set wrap every reflective failure, including a missing name, in
 * IllegalStateException, so callers deal only with unchecked errors.
 */
package app.ixrebex.carousel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches the library members that the library keeps private and offers no public twin for. */
final class HiddenMembers {
    private HiddenMembers() {
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // The nearest declaration wins: a field in a subclass hides a field with the same name
        // further up.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void call(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                // Only methods with no parameters are matched; overloads that take arguments are
                // skipped.
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                // An exception thrown by the invoked method arrives as InvocationTargetException,
                // which is a ReflectiveOperationException, and is wrapped like any lookup failure.
                method.invoke(target);
                return;
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException(new NoSuchMethodException(name));
    }
}
