/*
 * Drives three dialogs on a plain Activity: the avatar dialog's camera entry, the voice dialog's
 * handling of recognized, missing and empty speech, and the loading dialog's show after a cancel.
 * view looks in the most recently shown dialog, and the main looper is idled after each action so
 * the work posted to it has run before the checks.
 */
package com.gartafen.quan.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.Tap;
import com.gartafen.quan.widget.loading.LoadingDialog;
import com.iflytek.cloud.SpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    private Activity activity;

    @Before
    public void startScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void avatarDialogStartsTheCamera() {
        // Storage is set as mounted first so the camera path can be taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AvatarDialog dialog = new AvatarDialog(activity);
        dialog.setListener(new AvatarDialog.Listener() {
            @Override
            public void onTakePic() {
                AvatarDialog.getImageFromCamera(activity, 1);
            }

            @Override
            public void onChoose() {
                AvatarDialog.getImageFromAlbum(activity, 2);
            }
        });
        dialog.show();
        // The camera entry is tapped by its numeric id, and the listener turns the tap into a
        // capture intent.
        Tap.on(view(2131493018));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void voiceDialogHandsTheHeardTextToItsListener() {
        final List<String> heard = new ArrayList<>();
        VoiceDialog dialog = new VoiceDialog(activity);
        dialog.setListener(new VoiceDialog.Listener() {
            @Override
            public void onVoiceStart() {
            }

            @Override
            public void onVoiceStop() {
            }

            @Override
            public void onVoiceFinish(String text) {
                heard.add(text);
            }
        });
        // setPhrase sets what the recognizer returns; "附近 好吃的" reaches the listener with its space
        // removed.
        SpeechRecognizer.setPhrase("附近 好吃的");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("附近好吃的"), heard);

        // nothing heard: recognition fails and the tips are listed
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView tips = (ListView) view(R.id.listVoiceTip);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Four tips are listed, and the first is shown inside quotation marks.
        assertEquals(4, tips.getAdapter().getCount());
        TextView tip = (TextView) tips.getAdapter().getView(0, null, tips);
        assertEquals("“附近好吃的”", tip.getText().toString());

        // an empty result closes the dialog with a tip
        SpeechRecognizer.setPhrase("");
        Tap.on(view(R.id.imgBtnVoice));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您没有说话.", ShadowToast.getTextOfLatestToast());
        // The dialog closes without calling the listener, so heard still holds only the first
        // text.
        assertFalse(dialog.isShow());
        assertEquals(1, heard.size());
    }

    @Test
    public void loadingDialogShowsAgainAfterACancelWithinItsDelay() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A show after cancel must still be showing 500 ms later, so a cancel does not hold back a
        // show that follows it.
        assertTrue(dialog.isShowing());
    }
}
