/*
 * Drives the local video screens through real MP4 records made by TestVideos. A portrait list
 * shows rows with caption, size, thumbnail and delete, and a landscape grid shows cells with size
 * and length. Tapping either opens a preview page with a player and editor controls. Each page is
 * started by a show or click call, and then RecordingExample.showPage returns its activity
 * controller. The content helper reads the page's root view, and the control helper reads the
 * preview's second child, which holds the controls. Time passes only through idle, which moves the
 * main looper's virtual clock so posted and delayed UI work runs.
 */
package app.tornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.recorder.RecordingExample;
import app.recorder.ScreenRecorder;
import app.recorder.preview.EditorLayout;
import app.recorder.preview.VideoPlayerLayout;
import app.ui.widget.CircleProgressView;
import app.ui.widget.VideoSurfaceView;
import com.mob.tools.MobUIShell;
import milalia.internal.RecordedVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private Application app;
    /**
     * Used only to add records to the library's list through TestVideos.record.
     */
    private ScreenRecorder recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        recorder = new ScreenRecorder(app, "appKey", "appSecret", "test"); // inits the library, as a game's recorder does
        // Installed before any player exists, so every MediaPlayer created in a test reports the
        // 320x180 frame size.
        TestVideos.install();
    }

    /**
     * Advances virtual time without sleeping, running every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The local video list as a game opens it, in the orientation the screen has ("port" or "land"). */
    private ActivityController<MobUIShell> openList(String orientation) throws Exception {
        // The orientation qualifier picks the page type, as the tests' casts show: "port" gives a
        // LocalVideoListView and "land" a PickerHeaderView.
        RuntimeEnvironment.setQualifiers(orientation);
        new PickerActivity().show(app, null);
        return RecordingExample.showPage();
    }

    private static View content(ActivityController<MobUIShell> shell) {
        // The first child of android.R.id.content is the page's root view.
        return ((ViewGroup) shell.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<SwipeDeleteView> rows(ActivityController<MobUIShell> shell) {
        LocalVideoListView list = (LocalVideoListView) content(shell);
        List<SwipeDeleteView> rows = new ArrayList<SwipeDeleteView>();
        // Only rows the ListView has laid out are its children; with the few videos made here that
        // covers every record.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            rows.add((SwipeDeleteView) list.listView.getChildAt(i));
        }
        return rows;
    }

    private static VideoThumbView[] cells(ActivityController<MobUIShell> shell) {
        PickerHeaderView grid = (PickerHeaderView) content(shell);
        // The grid's first page keeps its cells as an array in its tag. With no pages the result
        // is empty; one video still gives 12 cells.
        return grid.viewPager.getChildCount() == 0 ? new VideoThumbView[0] : (VideoThumbView[]) grid.viewPager.getChildAt(0).getTag();
    }

    /** Taps a video in the list or grid: its preview page, run by its host. */
    private ActivityController<MobUIShell> preview(View video) throws Exception {
        video.performClick();
        return RecordingExample.showPage();
    }

    private static View control(ActivityController<MobUIShell> preview) {
        // Child 0 of the preview is the video surface, and child 1 holds the controls.
        return ((ViewGroup) content(preview)).getChildAt(1);
    }

    private static String kb(RecordedVideo video) {
        // Integer division rounds down, so a file of 150000 bytes shows as "146 KB".
        return new File(video.getPath()).length() / 1024 + " KB";
    }

    /** Makes the video's file 1536 KB long. */
    private static void pad(RecordedVideo video) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(video.getPath(), "rw")) {
            // 1536 × 1024 = 1572864 bytes, which the screens show as "1.5 MB".
            file.setLength(1536 * 1024);
        }
    }

    @Test
    public void portraitListShowsEachVideoWithThumbnailCaptionAndSize() throws Exception {
        // One record is captioned; the other is padded and uncaptioned, and its row shows the
        // default title "Share a video clip".
        RecordedVideo boss = TestVideos.record(recorder, "Boss fight");
        pad(TestVideos.record(recorder, null));
        ActivityController<MobUIShell> shell = openList("port");

        LocalVideoListView list = (LocalVideoListView) content(shell);
        assertNull(shell.get().getActionBar());
        assertEquals("Local videos (2)", list.titleView.getText().toString());
        // Rows are compared as a set, because their order is not asserted.
        HashSet<String> shown = new HashSet<String>();
        for (SwipeDeleteView row : rows(shell)) {
            shown.add(row.titleText.getText() + " / " + row.sizeText.getText());
            assertTrue(row.thumbnail.getBackground() instanceof BitmapDrawable);
        }
        HashSet<String> expected = new HashSet<String>();
        expected.add("Boss fight / " + kb(boss));
        expected.add("Share a video clip / 1.5 MB");
        assertEquals(expected, shown);
    }

    @Test
    public void landscapeGridShowsEachVideoWithSizeAndDuration() throws Exception {
        pad(TestVideos.record(recorder, null));
        ActivityController<MobUIShell> shell = openList("land");

        VideoThumbView[] cells = cells(shell);
        // A grid page always has 12 cells; cells without a video are INVISIBLE rather than
        // removed.
        assertEquals(12, cells.length);
        assertEquals(View.VISIBLE, cells[0].getVisibility());
        assertEquals(View.INVISIBLE, cells[1].getVisibility());
        assertEquals("1.5 MB", cells[0].sizeLabel.getText().toString());
        // The label shows the video's length, about 2000 ms as read by ffprobe, as 00:02.
        assertEquals("00:02", cells[0].dateLabel.getText().toString());
        assertTrue(cells[0].thumbnail.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void withNoVideoTheListClosesAndTheGridIsEmpty() throws Exception {
        // With no records, the portrait list closes itself, while the landscape grid stays open
        // and has no cells.
        assertTrue(openList("port").get().isFinishing());
        ActivityController<MobUIShell> grid = openList("land");
        assertFalse(grid.get().isFinishing());
        assertEquals(0, cells(grid).length);
    }

    @Test
    public void captionIsEditedAndSaved() throws Exception {
        RecordedVideo video = TestVideos.record(recorder, "old");
        ActivityController<MobUIShell> shell = openList("port");
        LocalVideoListView list = (LocalVideoListView) content(shell);

        // Tapping a caption opens the edit overlay, filled with the current text.
        rows(shell).get(0).titleText.performClick();
        assertEquals(View.VISIBLE, list.dialogOverlay.getVisibility());
        assertEquals("old", list.titleEditText.getText().toString());
        // The spaces around the text are trimmed when it is saved.
        list.titleEditText.setText(" Speed run ");
        list.confirmButton.performClick();
        // Gives the posted save and list refresh time to run.
        idle(100);

        assertEquals(View.GONE, list.dialogOverlay.getVisibility());
        assertEquals("Speed run", RecordedVideo.listVideos().get(0).getText());
        assertEquals("Speed run", rows(shell).get(0).titleText.getText().toString());
        assertFalse(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void deletingRemovesTheRowAndTheFile() throws Exception {
        RecordedVideo first = TestVideos.record(recorder, "first"), second = TestVideos.record(recorder, "second");
        ActivityController<MobUIShell> shell = openList("port");

        // The first row may hold either record, so its caption is kept to tell which record was
        // deleted.
        SwipeDeleteView row = rows(shell).get(0);
        String caption = row.titleText.getText().toString();
        row.deleteText.performClick();
        idle(100);

        assertEquals(1, RecordedVideo.listVideos().size());
        // Whichever id survived, the other record is the deleted one.
        RecordedVideo kept = RecordedVideo.listVideos().get(0), gone = kept.getId() == first.getId() ? second : first;
        assertEquals(caption, gone.getText());
        assertFalse(new File(gone.getPath()).exists());
        assertTrue(new File(kept.getPath()).exists());
        assertEquals("Local videos (1)", ((LocalVideoListView) content(shell)).titleView.getText().toString());
        assertEquals(1, rows(shell).size());
        assertEquals(kept.getText(), rows(shell).get(0).titleText.getText().toString());
    }

    @Test
    public void tapOpensThePreviewWhichPlaysPausesSeeksAndShowsTheTime() throws Exception {
        TestVideos.record(recorder, null);
        ActivityController<MobUIShell> preview = preview(rows(openList("port")).get(0).thumbnail);
        VideoSurfaceView player = (VideoSurfaceView) ((ViewGroup) content(preview)).getChildAt(0);
        VideoPlayerLayout controls = (VideoPlayerLayout) control(preview);
        assertTrue(player.isPlaying());
        assertEquals("00:02", controls.totalTime.getText().toString());

        // After 400 ms of playback the current time still shows 00:00.
        idle(400);
        controls.toggleButton.performClick();
        assertFalse(player.isPlaying());
        assertEquals("00:00", controls.currentTime.getText().toString());
        // A touch at 75% of the bar's width seeks a 2 s video to about 1500 ms, which shows as
        // 00:01.
        controls.progressBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, controls.progressBar.getWidth() * 0.75f, 1, 0));
        idle(10);
        controls.toggleButton.performClick();
        idle(10);
        assertTrue(player.isPlaying());
        assertEquals("00:01", controls.currentTime.getText().toString());
        assertTrue(controls.progressBar.getProgress() >= 1500);
    }

    @Test
    public void landscapePageTurnsTheScreenToFitTheVideo() throws Exception {
        TestVideos.record(recorder, null);
        ActivityController<MobUIShell> preview = preview(rows(openList("port")).get(0).thumbnail);
        // The preview asks for landscape even when it is opened from the portrait list.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.get().getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("land");
        preview.configurationChange();
        idle(10);
        View video = ((ViewGroup) content(preview)).getChildAt(0), page = control(preview);
        // The video is scaled to fit the page by the smaller ratio; for example, an 800x480 page
        // gives min(2.5, 2.67) = 2.5, so 800x450.
        float scale = Math.min((float) page.getWidth() / TestVideos.WIDTH, (float) page.getHeight() / TestVideos.HEIGHT);
        assertEquals(TestVideos.WIDTH * scale, video.getWidth(), 1);
        assertEquals(TestVideos.HEIGHT * scale, video.getHeight(), 1);
    }

    @Test
    public void landscapePageTakesATurnBeforeTheVideoIsPrepared() throws Exception {
        RecordedVideo video = TestVideos.record(recorder, null);
        // MediaInfo(2000, 500) delays preparation by 500 ms, so the turn happens while the player
        // is still preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 500));
        ActivityController<MobUIShell> preview = preview(rows(openList("port")).get(0).thumbnail);
        RuntimeEnvironment.setQualifiers("land");
        preview.configurationChange();
        idle(10);

        // Once the 500 ms delay passes, preparation finishes and playback starts after the turn.
        idle(500);
        assertTrue(((VideoSurfaceView) ((ViewGroup) content(preview)).getChildAt(0)).isPlaying());
        assertEquals("00:02", ((VideoPlayerLayout) control(preview)).totalTime.getText().toString());
    }

    @Test
    public void pausedPreviewLoadsAnotherVideo() throws Exception {
        TestVideos.record(recorder, null);
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE"); // a call in a wrong state throws, as on a device
        try {
            ActivityController<MobUIShell> preview = preview(rows(openList("port")).get(0).thumbnail);
            VideoSurfaceView player = (VideoSurfaceView) ((ViewGroup) content(preview)).getChildAt(0);
            VideoPlayerLayout controls = (VideoPlayerLayout) control(preview);
            controls.toggleButton.performClick();

            // Loads a second record into the paused player; with EMULATE set, any call made in a
            // wrong state would throw here.
            player.setVideoUri(Uri.parse(TestVideos.record(recorder, null).getPath()));
            player.prepare();
            idle(100);
            controls.toggleButton.performClick();
            assertTrue(player.isPlaying());
        } finally {
            // Cleared in finally so that other tests get the default shadow behavior.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void progressRingDrawsBeforeItsMaxIsSet() {
        CircleProgressView ring = new CircleProgressView(app);
        ring.layout(0, 0, 40, 40);
        // The ring was never given a max; the test passes if drawing does not throw.
        ring.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void previewCaptionIsEditedAndSaved() throws Exception {
        TestVideos.record(recorder, "old");
        EditorLayout controls = (EditorLayout) control(preview(cells(openList("land"))[0]));
        assertEquals("old", controls.inputField.getText().toString());

        // Tapping the share area makes the caption field editable; IME_ACTION_DONE saves the text
        // and locks the field again.
        controls.shareLayout.performClick();
        assertFalse(controls.inputField.getInputType() == InputType.TYPE_NULL);
        controls.inputField.setText("Final lap");
        controls.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(InputType.TYPE_NULL, controls.inputField.getInputType());
        assertEquals("Final lap", RecordedVideo.listVideos().get(0).getText());
    }

    @Test
    public void deleteInThePreviewTakesTheVideoOutOfTheGridOnExit() throws Exception {
        RecordedVideo first = TestVideos.record(recorder, null), second = TestVideos.record(recorder, null);
        ActivityController<MobUIShell> grid = openList("land");
        ActivityController<MobUIShell> preview = preview(cells(grid)[0]);

        ((EditorLayout) control(preview)).deleteButton.performClick();
        // Delete finishes the preview, but the record stays listed until the page is destroyed.
        assertTrue(preview.get().isFinishing());
        assertEquals(2, RecordedVideo.listVideos().size());
        preview.pause().stop().destroy();
        idle(100);

        assertEquals(1, RecordedVideo.listVideos().size());
        RecordedVideo gone = RecordedVideo.listVideos().get(0).getId() == first.getId() ? second : first;
        assertFalse(new File(gone.getPath()).exists());
        // Back in the grid, the removed video's cell is now invisible and the remaining one moves
        // to the first cell.
        assertEquals(View.VISIBLE, cells(grid)[0].getVisibility());
        assertEquals(View.INVISIBLE, cells(grid)[1].getVisibility());
    }

    @Test
    public void menuListsTheEditListenersAndATapCallsOneWithTheVideo() throws Exception {
        List<String> calls = new ArrayList<String>();
        // Registered before the preview opens; the menu shows one entry per listener, and a tap
        // passes the previewed record.
        ScreenRecorder.setLogListener("Trim", (name, record) -> calls.add(name + " " + record.getPath()));
        RecordedVideo video = TestVideos.record(recorder, null);
        EditorLayout controls = (EditorLayout) control(preview(cells(openList("land"))[0]));

        assertEquals(View.VISIBLE, controls.moreButton.getVisibility());
        controls.moreButton.performClick();
        assertEquals(View.VISIBLE, controls.menuLayout.getVisibility());
        LinearLayout menu = (LinearLayout) controls.menuLayout.getChildAt(0);
        assertEquals(1, menu.getChildCount());
        assertEquals("Trim", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();

        assertEquals(List.of("Trim " + video.getPath()), calls);
        // A tap hides the menu again, leaving it INVISIBLE.
        assertEquals(View.INVISIBLE, controls.menuLayout.getVisibility());
    }
}
