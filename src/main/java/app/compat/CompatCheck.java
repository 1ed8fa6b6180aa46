/*
 * Deprecated class whose one method, checkAvailable, throws a RuntimeException for any package
 * name.
 */
package app.compat;

@Deprecated
public class CompatCheck {
    public static boolean checkAvailable(String pkgName) {
        throw new RuntimeException("Stub!");
    }
}
