/*
 * Parses AR descriptions, from the app's assets or from a file path, into datasets of trackers
 * with their asset lists. Relative paths in a file description are resolved against the file's
 * folder while absolute ones are kept, and the static E3dARDataset.assets gathers every dataset's
 * assets in order. A missing file or a tracker without assets makes the parse return null.
 */
package com.melvinia.core.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class E3dARDatasetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static E3dARDataset.Dataset dataset(E3dARDataset d, int index) {
        return (E3dARDataset.Dataset) d.getDatasets().get(index);
    }

    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Closing the writer before parsing makes sure the text is on disk.
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f.getPath();
    }

    @Test
    public void appDescriptionPointsAssetsIntoTheApk() {
        // Read from the APK's assets, and the db name is kept as written, with no folder added.
        E3dARDataset d = E3dARDataset.parseAppResource(ctx, "ARAssets.json");
        assertEquals(1, d.getDatasets().size());
        E3dARDataset.Dataset ds = dataset(d, 0);
        assertEquals(E3dARDataset.STORAGE_APPRESOURCE, ds.storage);
        assertEquals("DoDo.xml", ds.db);
    }

    @Test
    public void absoluteDescriptionResolvesAgainstItsFolderAndKeepsEveryDatasetsAssets() throws Exception {
        String dir = tmp.getRoot().getPath();
        // Two datasets: the first has a relative db and two trackers, one of them with an absolute
        // asset; the second has an absolute db.
        String path = write("ar.json", "[{\"db\":\"a.xml\",\"trackers\":["
                + "{\"target\":\"a\",\"assets\":[\"a1\",\"/abs/a2\"]},{\"target\":\"b\",\"assets\":[\"b1\"]}]},"
                + "{\"db\":\"/sd/c.xml\",\"trackers\":[{\"target\":\"c\",\"assets\":[\"c1\"]}]}]");
        E3dARDataset d = E3dARDataset.parseAbsolute(ctx, path);
        assertEquals(2, d.getDatasets().size());
        assertEquals(E3dARDataset.STORAGE_ABSOLUTE, dataset(d, 0).storage);
        // Relative a.xml becomes dir/a.xml, while /sd/c.xml below stays unchanged.
        assertEquals(dir + "/a.xml", dataset(d, 0).db);
        // Asset order follows the JSON, and /abs/a2 keeps its absolute path.
        assertEquals(Arrays.asList(dir + "/a1", "/abs/a2"), dataset(d, 0).getTracker("a").getAssets());
        assertEquals(Arrays.asList(dir + "/b1"), dataset(d, 0).getTracker("b").getAssets());
        assertEquals("/sd/c.xml", dataset(d, 1).db);
        assertEquals(Arrays.asList(dir + "/c1"), dataset(d, 1).getTracker("c").getAssets());
        // all datasets' assets, for the renderer when it does not track
        assertEquals(Arrays.asList(dir + "/a1", "/abs/a2", dir + "/b1", dir + "/c1"), E3dARDataset.assets);
    }

    @Test
    public void missingOrIncompleteDescriptionGivesNull() throws Exception {
        assertNull(E3dARDataset.parseAbsolute(ctx, tmp.getRoot() + "/none.json"));
        assertNull(E3dARDataset.parseAppResource(ctx, "none.json"));
        // A tracker lacking assets fails the whole description rather than being skipped.
        String noAssets = write("bad.json", "[{\"db\":\"a.xml\",\"trackers\":[{\"target\":\"a\"}]}]");
        assertNull(E3dARDataset.parseAbsolute(ctx, noAssets));
    }
}
