/*
 * Holds two custom permission names as string constants, each built from the app package name
 * com.xy.cqbrt.
 */
package com.xy.cqbrt;

public final class Manifest {
    public static final class permission {
        public static final String cqbrt = "baidu.push.permission.WRITE_PUSHINFOPROVIDER." + "com.xy.cqbrt";

        //JPUSH
        public static final String JPUSH_MESSAGE = "com.xy.cqbrt.permission.JPUSH_MESSAGE";
    }
}
