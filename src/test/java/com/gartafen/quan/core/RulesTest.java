/*
 * Checks rules in the data layer: how HttpUtils.HttpCallback reads a reply envelope, how a request
 * turns a non-JSON or failed reply into a message, how ChatEntity picks its row type from
 * feedBackType and content, and how ChatAudioEntity reads a voice length from its URL. The request
 * test points HttpUtils at other base addresses through the quan.api.url system property and
 * restores the server's root in finally, so later tests see the usual address again.
 */
package com.gartafen.quan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.gartafen.quan.RequestUrl;
import com.gartafen.quan.entity.ChatAudioEntity;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.ChatTextEntity;
import com.gartafen.quan.utils.HttpUtils;

import backend.StandInServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A minimal concrete callback, so doCallback can be driven directly without a request.
     */
    private static class Result extends HttpUtils.HttpCallback {
        @Override
        public void onResult() {
        }
    }

    private static Result envelope(String body) {
        Result result = new Result();
        // Passes the body as if the transport had reported "success", so success() depends only on
        // the body's own code.
        result.doCallback("success", body);
        return result;
    }

    @Test
    public void envelopeSucceedsOnlyOnItsOwnSuccessCode() {
        Result ok = envelope("{\"code\":\"success\",\"n\":7}");
        assertTrue(ok.success());
        assertEquals(7, ok.parseData().getIntValue("n"));
        Result refused = envelope("{\"code\":\"fail\",\"message\":\"密码错误\"}");
        assertFalse(refused.success());
        assertEquals("密码错误", refused.getResult());
        // A body without a code field is not a success.
        assertFalse(envelope("{\"n\":7}").success());
    }

    @Test
    public void aNonJsonOrFailedReplyIsAFailure() throws Exception {
        StandInServer server = StandInServer.shared();
        List<String> results = new ArrayList<>();
        try {
            System.setProperty("quan.api.url", server.url() + "h5/");
            request(results);
            System.setProperty("quan.api.url", server.url() + "none/");
            request(results);
        } finally {
            System.setProperty("quan.api.url", server.url());
        }
        // The first message comes from the h5/ base and the second from none/; each request waits
        // for its own result, which fixes the order.
        assertEquals(List.of("请求数据失败", "发送请求错误"), results);
    }

    private static void request(List<String> results) throws InterruptedException {
        int before = results.size();
        HttpUtils.request(RequestUrl.LOAD_HOME, new HttpUtils.HttpCallback() {
            @Override
            public void onResult() {
                results.add(success() ? "success" : getResult());
            }
        });
        // Polls up to 400 times at 25 ms each, about 10 seconds, idling the main looper each time
        // so a result posted there can run, and stops once a result has been added.
        for (int i = 0; i < 400 && results.size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ChatEntity chat(String json) {
        return new ChatEntity(JSON.parseObject(json));
    }

    @Test
    public void chatRowTypeFollowsTheFeedbackAndItsContent() {
        assertEquals(ChatEntity.TYPE_DODO, chat("{feedBackType:0,feedBack:'hi'}").getViewType());
        // With type 3, one shop gives TYPE_SHOP, two give TYPE_SHOPS, and an empty list falls back
        // to TYPE_DODO.
        assertEquals(ChatEntity.TYPE_SHOP, chat("{feedBackType:3,shopList:[{shopName:'a'}]}").getViewType());
        assertEquals(ChatEntity.TYPE_SHOPS, chat("{feedBackType:3,shopList:[{},{}]}").getViewType());
        assertEquals(ChatEntity.TYPE_DODO, chat("{feedBackType:3,shopList:[]}").getViewType());

        ChatEntity picture = chat("{feedBackType:101,screenRsp:{feedback:'f',mediaPics:[{picUrl:'p'}]}}");
        assertEquals(ChatEntity.TYPE_IMG, picture.getViewType());
        // For a picture row, the message is the first picture's picUrl.
        assertEquals("p", picture.getMessage());
        assertEquals(ChatEntity.TYPE_CARD, chat("{feedBackType:301,screenRsp:{mediaPics:[{text:'t'}]}}").getViewType());
        assertEquals(ChatEntity.TYPE_CARDS, chat("{feedBackType:105,screenRsp:{mediaPics:[{},{}]}}").getViewType());

        ChatEntity list = chat("{feedBackType:102,screenRsp:{textList:['a','b'],remindWord:['r']}}");
        List<ChatTextEntity> texts = list.getContent();
        assertEquals(ChatEntity.TYPE_LIST, list.getViewType());
        // isLast is set only on the final entry of textList, and remindWord entries come back as
        // the value of getExtFeedBack.
        assertFalse(texts.get(0).isLast());
        assertTrue(texts.get(1).isLast());
        assertEquals("r", list.getExtFeedBack(0).getString("value"));

        assertEquals(ChatEntity.TYPE_VIDEO, chat("{feedBackType:103,screenRsp:{media:{videoUrl:'v'}}}").getViewType());
        // A type whose screenRsp is empty falls back to TYPE_DODO.
        assertEquals(ChatEntity.TYPE_DODO, chat("{feedBackType:307,screenRsp:{}}").getViewType());
        ChatEntity voice = chat("{feedBackType:2,feedBack:'a.mp3',playTime:3}");
        assertEquals(ChatEntity.TYPE_AUDIO, voice.getViewType());
        assertEquals("a.mp3", voice.<ChatAudioEntity>getContent().getAudioUrl());
        // creditCards arrives as a JSON string nested inside the JSON.
        ChatEntity cards = chat("{feedBackType:4,screenRsp:{creditCards:'[{text:\"c\"}]'}}");
        assertEquals(ChatEntity.TYPE_CREDIT_CARD, cards.getViewType());
    }

    @Test
    public void aVoiceLengthIsReadFromItsUrlWhileOnline() throws Exception {
        String url = StandInServer.shared().url() + "media/voice.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Callback is reached by reflection through its binary name, and a Proxy queues the first
        // argument it receives.
        Class<?> callback = Class.forName(ChatAudioEntity.class.getName() + "$Callback");
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        Object listener = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> got.add(a[0]));
        ChatAudioEntity.class.getMethod("getPlayTime", callback).invoke(new ChatAudioEntity(0, url), listener);
        // Duration metadata of "3000" must arrive as 3L; poll waits up to 5 seconds because the
        // length is delivered asynchronously.
        assertEquals(3L, got.poll(5, TimeUnit.SECONDS));
    }
}
