package com.google.android.gms.ads.impl;

/*
 * Resource id table.
 */
public final class R {



    /**
     * These compile-time constants get inlined into callers, so changing one means recompiling
     * every user.
     */
    public final static class string {
        public final static int s1 = 0x7f0c0022;
        public final static int s2 = 0x7f0c0023;
        public final static int s3 = 0x7f0c0024;
        public final static int s4 = 0x7f0c0025;
        public final static int s5 = 0x7f0c0026;
        public final static int s6 = 0x7f0c0027;
        public final static int s7 = 0x7f0c0028;
    }
}
