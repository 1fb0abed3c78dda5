/*
 * Exposes one permission name string as a compile-time constant.
 */
package games.aoi.bumper;

public final class Manifest {

    public static final class permission {

        /**
         * Compilers copy this literal into each class that references it.
         */
        public static final java.lang.String JPUSH_MESSAGE = "com.lilithgame.tgames.gp.permission.JPUSH_MESSAGE";
    }

}
