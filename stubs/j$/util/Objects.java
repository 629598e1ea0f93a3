/* Working replacement for the desugaring library's j$.util.Objects: it hands on to java.util.Objects. */
package j$.util;

public final class Objects {
    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static <T> T requireNonNull(T obj) {
        return java.util.Objects.requireNonNull(obj);
    }
}
