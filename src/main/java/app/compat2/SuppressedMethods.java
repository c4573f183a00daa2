/*
 * Looks up the public Throwable.addSuppressed(Throwable) method by reflection once, when the class
 * is loaded, and caches it in a static field. Callers read that field and must allow for null,
 * which means no such method was found.
 */
package app.compat2;

import java.lang.reflect.Method;
import kotlin.jvm.internal.Intrinsics;


public abstract class SuppressedMethods {

    /**
     * Null when Throwable exposes no public one-argument addSuppressed taking a Throwable.
     */
    public static final Method addSuppressed;

    static {
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        addSuppressed = findMethod(methods);
        // getSuppressed is searched for as well, but the result is not kept
        for (int index = 0; index < methods.length && !Intrinsics.areEqual(methods[index].getName(), "getSuppressed"); index++) {
        }
    }

    /**
     * Matches on the name first and then requires exactly one parameter of type Throwable; the
     * first method that passes both checks is returned, and null if none does.
     */
    private static Method findMethod(final Method[] methods) {
        for (Method method : methods) {
            if (!Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                continue;
            }
            Class[] parameterTypes = method.getParameterTypes();
            Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
            Object singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
            if (!(Intrinsics.areEqual(singleType, Throwable.class))) {
                continue;
            }
            return method;
        }
        return null;
    }
}
