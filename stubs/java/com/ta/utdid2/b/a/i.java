/*
 * Stand-in for the UTDID SDK's string helper, which can't be had here: only the member DualStore
 * calls.
 */
package com.ta.utdid2.b.a;

public class i {

    /** True when the string is null or empty. */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
