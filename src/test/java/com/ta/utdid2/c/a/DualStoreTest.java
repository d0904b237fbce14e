/*
 * Checks DualStore, which keeps each value both in the app's SharedPreferences file named "device"
 * and in a copy under the utdid folder of external storage, read back directly through d and its a
 * methods. On opening, the copy with the larger "t" wins and is written over the other. With the
 * last constructor flag true, the stores are compared by "t2" and the smaller one wins. A commit
 * also reaches external storage mounted after the store was opened.
 */
package com.ta.utdid2.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DualStoreTest {
    private Context ctx;
    private File externalDir;

    @Before
    public void setUp() {
        // Set before each test, since one test changes it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        externalDir = new File(Environment.getExternalStorageDirectory(), "utdid");
    }

    @Test
    public void eachValueGoesToBothCopiesAndReadsBack() {
        DualStore store = new DualStore(ctx, "utdid", "device", false, false);
        store.putString("utdid", "abc123");
        assertTrue(store.commit());

        assertEquals("abc123", store.getString("utdid"));
        assertEquals("abc123", ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getString("utdid", null));
        assertEquals("abc123", new d(externalDir.getPath()).a("device", 0).getString("utdid", null));

        store.remove("utdid");
        store.commit();
        // After removal the store answers "", while the external copy has no entry at all.
        assertEquals("", store.getString("utdid"));
        assertEquals(null, new d(externalDir.getPath()).a("device", 0).getString("utdid", null));
    }

    @Test
    public void theNewerCopyWinsWhenOpened() {
        DualStore store = new DualStore(ctx, "utdid", "device", false, false);
        store.putString("utdid", "local");
        store.commit();

        // another app rewrote the external copy later
        long later = ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getLong("t", 0) + 1000;
        // Writes to the external copy alone, with "t" 1000 past the local timestamp.
        b.a_2 external = new d(externalDir.getPath()).a("device", 0).a();
        external.a("utdid", "external");
        external.a("t", later);
        external.commit();

        // Opening a new store picks the external value, whose "t" is larger, and copies it into
        // the local file.
        assertEquals("external", new DualStore(ctx, "utdid", "device", false, false).getString("utdid"));
        assertEquals("external", ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getString("utdid", null));

        // an older external copy is overwritten by the local one
        ctx.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("utdid", "newest").putLong("t", later + 1000).commit();
        // Only opening: the local "t" is now later + 1000, so the local value overwrites the
        // external one.
        new DualStore(ctx, "utdid", "device", false, false);
        assertEquals("newest", new d(externalDir.getPath()).a("device", 0).getString("utdid", null));
    }

    @Test
    public void mergeByTimeKeepsTheOlderCreation() {
        b.a_2 external = new d(externalDir.getPath()).a("device", 0).a();
        external.a("utdid", "first");
        external.a("t2", 1000L);
        external.commit();
        ctx.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("utdid", "second").putLong("t2", 5000L).commit();

        DualStore store = new DualStore(ctx, "utdid", "device", false, true);
        // Merging by "t2" keeps "first", because 1000 is smaller than 5000, and writes 1000 back
        // as the local "t2".
        assertEquals("first", store.getString("utdid"));
        assertEquals(1000L, ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getLong("t2", 0));
    }

    @Test
    public void storageMountedAfterOpeningTakesTheCommittedValues() {
        // Unmounted when the store opens, then mounted before the commit.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DualStore store = new DualStore(ctx, "utdid", "device", false, true);
        store.putString("utdid", "abc123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(store.commit());

        assertEquals("abc123", ctx.getSharedPreferences("device", Context.MODE_PRIVATE).getString("utdid", null));
        assertEquals("abc123", new d(externalDir.getPath()).a("device", 0).getString("utdid", null));
    }
}
