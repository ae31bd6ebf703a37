package shared.google.play.services.base;

/**
 * Wrapper class that holds custom permission declarations.
 */
public final class Manifest {
    /**
     * Holds the custom permission name used for remote notification delivery.
     */
    public static final class permission {
        /**
         * Permission to receive remote notifications.
         */
        public static final String C2D_MESSAGE =  "com.joybox.songster.guitartabs.permission.C2D_MESSAGE";
    }
}
