/*
 * Drives E3dRecorder through a full recording under Robolectric: startRecord first asks for
 * storage permission, then starts the capture consent screen for a result, and onActivityResult
 * with a projection token starts the media recorder writing into the cache folder. The media
 * recorder sits in a static field that the tests read and can replace before a start. consent
 * builds the token the consent screen would return, and startWithConsent grants the permission
 * first so the consent request comes at once. Further tests cover a recorder that fails to prepare
 * and the system ending the capture.
 */
package com.melvinia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class E3dRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The consent screen's answer: an intent carrying a projection token, as the system's does. */
    private static Intent consent() {
        // Every boolean method of the proxy returns true and any other returns null.
        final Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) {
                        return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        // queryLocalInterface hands back the proxy, so turning this binder into IMediaProjection
        // yields it in-process.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) projection;
            }
        };
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return data;
    }

    @Test
    public void asksForPermissionAndConsentThenRecordsIntoTheFileAndStops() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        E3dRecorder recorder = new E3dRecorder(activity);
        String dir = tmp.getRoot() + "/rec";
        recorder.setCacheDir(dir);
        recorder.setFrameSize(E3dRecorder.FrameSizeLevel.LEVEL_1280_720);
        recorder.startRecord("a.3gp");

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Only the storage permission is asked for before consent.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The grant is also set on the application, so later permission checks pass and not just
        // the forwarded result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertTrue(capture != null);
        // The request code is passed back so the recorder recognises its own capture request.
        recorder.onActivityResult(capture.requestCode, Activity.RESULT_OK, consent());

        assertTrue(recorder.recording);
        // Read through the class because the field is static.
        ShadowMediaRecorder media = shadowOf(E3dRecorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        assertEquals(dir + "/a.3gp", media.getOutputPath());
        // LEVEL_1280_720 gives width 720 and height 1280, a portrait frame.
        assertEquals(720, media.getVideoWidth());
        assertEquals(1280, media.getVideoHeight());
        assertEquals(MediaRecorder.AudioSource.MIC, media.getAudioSource());

        recorder.stopRecord();
        recorder.destroyMediaProjection();
        assertFalse(recorder.recording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, media.getState());
    }

    /** With the permission already granted, starts the recorder and gives the capture consent. */
    private static void startWithConsent(Activity activity, E3dRecorder recorder, String dir) {
        // Granted before startRecord, so the next activity started for a result is the consent
        // screen, not a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recorder.setCacheDir(dir);
        recorder.startRecord("a.3gp");
        recorder.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, consent());
    }

    @Test
    public void aRecorderThatCannotPrepareIsNotStarted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        E3dRecorder recorder = new E3dRecorder(activity);
        // Set before the start, so the recorder works with an instance whose prepare throws.
        E3dRecorder.mediaRecorder = new MediaRecorder() {
            @Override
            public void prepare() throws IOException {
                throw new IOException("the output file cannot be created");
            }
        };
        startWithConsent(activity, recorder, tmp.getRoot().getPath());
        assertFalse(recorder.recording);
        // After the failed prepare the media recorder is still in its initial state, so start was
        // not reached.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(E3dRecorder.mediaRecorder).getState());
    }

    @Test
    public void theSystemEndingTheCaptureEndsTheRecordingAndTheNextStartAsksAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        E3dRecorder recorder = new E3dRecorder(activity);
        startWithConsent(activity, recorder, tmp.getRoot().getPath());
        assertTrue(recorder.recording);
        // The callback is private, so reflection reaches it, and calling onStop plays the system
        // ending the capture.
        Field callback = E3dRecorder.class.getDeclaredField("projectionCallback");
        callback.setAccessible(true);
        ((MediaProjection.Callback) callback.get(recorder)).onStop();
        assertFalse(recorder.recording);
        recorder.startRecord("b.3gp");
        // A consent screen opens again, so the ended projection is not reused.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
    }
}
