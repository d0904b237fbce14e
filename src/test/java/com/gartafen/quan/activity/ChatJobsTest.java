/*
 * Checks ChatActivity with a fixed location: questions asked through the voice button, or passed
 * in the starting intent, get the server's replies in several row types; rows act when tapped; the
 * city label goes through the picker; and a voice reply plays through Mp3Utils.
 * ChatManager.getChatList() is read by adapter position, so each check relies on the adapter
 * having exactly one row per chat entry. ask sets the phrase SpeechRecognizer hands back, taps the
 * voice button and waits in reply for a non-user row that has been laid out.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.entity.ChatAudioEntity;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.manager.ChatManager;
import com.gartafen.quan.utils.Mp3Utils;
import com.gartafen.quan.utils.SPUtil;
import com.iflytek.cloud.SpeechRecognizer;
import com.tencent.map.geolocation.TencentLocationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatJobsTest extends ScreenTest {
    private ChatActivity chat;
    private RecyclerView list;

    @Before
    public void here() {
        // Set before each test so the city label and the city code used by questions start from
        // this location.
        TencentLocationManager.setLocation(30.27, 120.15, "杭州市", "330100");
    }

    private void open(Intent intent) throws Exception {
        chat = start(intent);
        list = chat.findViewById(R.id.recyclerChat);
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    /** The last row, once the reply is in and shown. */
    private View reply(int rowsBefore) throws InterruptedException {
        // All three must hold: more rows than before, a last entry that is not the user's own, and
        // a laid-out holder, since the question row arrives first and the reply comes later.
        await(() -> rows() > rowsBefore && ChatManager.getChatList().get(rows() - 1).getViewType() != ChatEntity.TYPE_USER
                && list.findViewHolderForAdapterPosition(rows() - 1) != null, "a reply");
        return list.findViewHolderForAdapterPosition(rows() - 1).itemView;
    }

    /** Says the question to the voice button, as a user does. */
    private View ask(String question) throws InterruptedException {
        int before = rows();
        // The question set here is what shows up as the user's message once the button is tapped,
        // as the assertions after each ask check.
        SpeechRecognizer.setPhrase(question);
        Tap.on(chat.findViewById(R.id.imgBtnVoice));
        return reply(before);
    }

    @Test
    public void questionsGetTheServersReplyInEveryForm() throws Exception {
        // The chat list lives in ChatManager rather than in the activity, so it can already hold
        // entries when the screen opens; counting first keeps the checks relative.
        int before = ChatManager.getChatList().size();
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat", "讲3个段子"));
        // The intent's question adds a user row first, so the reply is awaited beyond before + 1.
        reply(before + 1);
        // The question is second to last and the server's reply is last.
        assertEquals("讲3个段子", ChatManager.getChatList().get(rows() - 2).getMessage());
        assertEquals(ChatEntity.TYPE_LIST, list.getAdapter().getItemViewType(rows() - 1));
        Set<Integer> types = new TreeSet<>();
        for (String question : new String[]{"你好", "吃1", "吃2", "语音", "视频", "图", "卡片1", "卡片2", "信用卡", "讲段子"}) {
            ask(question);
            assertEquals(question, ChatManager.getChatList().get(rows() - 2).getMessage());
            types.add(list.getAdapter().getItemViewType(rows() - 1));
        }
        // Ten questions give ten distinct row types, so each question covers a different reply
        // form.
        assertEquals(Set.of(2, 201, 202, 203, 204, 205, 207, 208, 209, 210), types);
    }

    @Test
    public void rowsAskAgainPlayTheVideoAndOpenTheShop() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        // Counted first, so the wait below sees this tap's click and not an earlier one.
        int clicks = server.extClicks.size();
        View option = ask("你好").findViewById(R.id.textExtChat1);
        int before = rows();
        Tap.on(option);
        reply(before);
        // Tapping the option yields exactly one new row, the reply, with no echoed question row.
        assertEquals(before + 1, rows());
        await(() -> server.extClicks.size() > clicks, "option click counted");

        Tap.on(ask("视频").findViewById(R.id.playView));
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "media/video.mp4", video.getStringExtra("key_url"));
        // Opens the URL itself, so the server really serves the video and not only its address.
        assertEquals(200, ((HttpURLConnection) new URL(video.getStringExtra("key_url")).openConnection()).getResponseCode());
        Tap.on(ask("吃1").findViewById(R.id.rootview));
        Intent shop = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(server.url() + "h5/shop1.html", shop.getStringExtra("_url"));
    }

    @Test
    public void cityLabelOpensThePickerAndShowsTheChosenCity() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        TextView city = chat.findViewById(R.id.textAddress);
        await(() -> "杭州".equals(city.getText().toString()), "located city");
        Tap.on(chat.findViewById(R.id.layoutAddress));
        // Kept so the picker's result can be handed back against the same request.
        Intent asked = shadowOf(chat).peekNextStartedActivityForResult().intent;
        AddressActivity picker = next(chat);
        RecyclerView cities = picker.findViewById(R.id.recyclerCity);
        // Position 2 is the first row below the two top rows; the assertions below show that this
        // tap picks 北京 with code 110100.
        Tap.on(cities.findViewHolderForAdapterPosition(2).itemView.findViewById(2131492984));
        assertTrue(picker.isFinishing());
        // The picker's result reaches the chat screen only once handed back; the label and city
        // code then change.
        giveBack(chat, asked, picker);
        assertEquals("北京", city.getText().toString());
        assertEquals(110100, SPUtil.getInt("key_city_code", 0));
        ask("吃2");
        // The reply uses the newly chosen city and not the location set in here().
        assertEquals("北京有2家好店", ChatManager.getChatList().get(rows() - 1).getMessage());
    }

    @Test
    public void aVoiceThatFailedToLoadPlaysOnTheNextTapAndReportsItsProgress() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        View voice = ask("语音").findViewById(R.id.playView);
        String url = ChatManager.getChatList().get(rows() - 1).<ChatAudioEntity>getContent().getAudioUrl();
        Mp3Utils player = Mp3Utils.getMp3Player();
        // a phone's player: start before prepare fails
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // No media info is registered for this URL yet, so play returns false.
        assertFalse(player.play(url));   // Robolectric's player can't load it yet
        // Registering a 3000 ms clip lets the next tap load and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Tap.on(voice);
        await(() -> player.isPlaying(url), "the voice playing");

        AtomicInteger last = new AtomicInteger();
        player.setProgressListener((pos, dur) -> { });
        // The second listener replaces the first, so only it should get progress calls; the wait
        // checks it does.
        player.setProgressListener((pos, dur) -> last.incrementAndGet());
        await(() -> last.get() > 0, "progress to the listener set last");
    }
}
