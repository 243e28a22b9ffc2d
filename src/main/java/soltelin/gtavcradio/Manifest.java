/*
 * Holds one permission name string scoped to this app's package.
 */
package soltelin.gtavcradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "soltelin.gtavcradio.permission.C2D_MESSAGE";
    }
}
