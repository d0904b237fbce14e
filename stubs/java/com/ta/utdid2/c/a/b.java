/*
 * Stand-in for the UTDID SDK's file-backed preferences, which can't be had here: the members
 * DualStore calls. A SharedPreferences look-alike whose values live in a file (see d).
 */
package com.ta.utdid2.c.a;

import java.util.Map;

public interface b {

    long getLong(String key, long defValue);

    String getString(String key, String defValue);

    Map<String, ?> getAll();

    /** Starts an edit. */
    a_2 a();

    /** Re-reads the file when it changed on disk; false when there is no file to read. */
    boolean a_5();

    /** The editor: puts, removes and clears apply to the file on commit. */
    interface a_2 {
        a_2 a(String key, String value);

        a_2 a(String key, int value);

        a_2 a(String key, long value);

        a_2 a(String key, float value);

        a_2 a(String key, boolean value);

        /** Removes a key. */
        a_2 a(String key);

        /** Clears every key. */
        a_2 b();

        boolean commit();
    }
}
