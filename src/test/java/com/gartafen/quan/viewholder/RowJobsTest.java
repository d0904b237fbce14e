package com.gartafen.quan.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.AppCoreTest;
import com.gartafen.quan.R;
import com.gartafen.quan.Tap;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.NLRecyclerAdapter;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.entity.ChatVideoEntity;
import com.gartafen.quan.entity.CityEntity;
import com.gartafen.quan.entity.CityHotEntity;
import com.gartafen.quan.entity.CityLocEntity;
import com.gartafen.quan.entity.ShopEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RowJobsTest extends AppCoreTest {
    private ActivityController<Rows> rowsController;

    /** Receives the rows' messages as ChatActivity and AddressActivity do. */
    public static class Rows extends BaseActivity {
        final List<String> got = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            registerHandler();
        }

        @SwitchCase({12008, 12009, 12011}) private void onExtChatClick(int id, String msg) { got.add(id + " " + msg); }
        @SwitchCase(12010) private void onVideoClick(ChatVideoEntity entity) { got.add(entity.getVideoUrl()); }
        @SwitchCase(12002) private void onShopClick(String title, String url) { got.add(title + " " + url); }
        @SwitchCase(13001) private void onCityClick(int cityCode, String cityName) { got.add(cityCode + " " + cityName); }
    }

    @After
    public void closeRows() {
        rowsController.destroy();
    }

    /** The list laid out whole on a Rows screen; its row holders by position. */
    private RecyclerView show(NLRecyclerAdapter<?> adapter) {
        rowsController = Robolectric.buildActivity(Rows.class).setup();
        RecyclerView list = new RecyclerView(rowsController.get());
        list.setLayoutManager(new LinearLayoutManager(rowsController.get()));
        list.setAdapter(adapter);
        rowsController.get().setContentView(list, new ViewGroup.LayoutParams(-1, 20000));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View row) {
        return ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static View nested(View row, int position) {
        return ((RecyclerView) row.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void chatListShowsEveryReplyFormAndTapsSendTheirMessages() throws Exception {
        List<ChatEntity> chats = new ArrayList<>();
        chats.add(new ChatEntity());
        chats.add(new ChatEntity(ChatEntity.TYPE_USER));
        chats.get(1).setMessage("你好");
        for (String text : new String[]{"你好", "吃1", "吃2", "语音", "视频", "图", "卡片1", "卡片2", "段子", "信用卡"}) {
            api.loadFeedback(text);
            chats.add(new ChatEntity((JSONObject) await(12003)));
        }
        NLRecyclerAdapter<ChatEntity> adapter = new NLRecyclerAdapter<>(screen);
        adapter.addViewHolder(1, ChatTopHolder.class);
        adapter.addViewHolder(2, ChatDoDoHolder.class);
        adapter.addViewHolder(3, ChatUserHolder.class);
        adapter.addViewHolder(203, ChatAudioHolder.class);
        adapter.addViewHolder(209, ChatTextListHolder.class);
        adapter.addViewHolder(204, ChatVideoHolder.class);
        adapter.addViewHolder(208, ChatCardsHolder.class);
        adapter.addViewHolder(207, ChatCardHolder.class);
        adapter.addViewHolder(205, ChatImageHolder.class);
        adapter.addViewHolder(201, ChatShopHolder.class);
        adapter.addViewHolder(202, ChatShopsHolder.class);
        adapter.addViewHolder(210, ChatCreditCardHolder.class);
        adapter.setData(chats);
        adapter.setExtendData(screen);
        RecyclerView list = show(adapter);

        Class<?>[] holders = {ChatTopHolder.class, ChatUserHolder.class, ChatDoDoHolder.class, ChatShopHolder.class,
                ChatShopsHolder.class, ChatAudioHolder.class, ChatVideoHolder.class, ChatImageHolder.class,
                ChatCardHolder.class, ChatCardsHolder.class, ChatTextListHolder.class, ChatCreditCardHolder.class};
        for (int i = 0; i < holders.length; i++) {
            assertEquals(holders[i], list.findViewHolderForAdapterPosition(i).getClass());
        }
        assertEquals("你好", text(row(list, 1), R.id.textChat));
        String shop = chats.get(3).<ShopEntity>getContent().getShopName();
        assertEquals(shop, text(row(list, 3), R.id.textTitle));
        assertEquals(2, count(row(list, 4)));
        assertEquals(shop, text(nested(row(list, 4), 0), R.id.textTitle));
        assertEquals("3\"", text(row(list, 5), R.id.textTime));
        assertEquals("01:15", text(row(list, 6), R.id.textTime));
        assertEquals("卡片1", text(row(list, 8), R.id.textTitle));
        assertEquals(2, count(row(list, 9)));
        assertEquals("卡片1", text(nested(row(list, 9), 0), R.id.textTitle));
        assertEquals(3, count(row(list, 11)));
        assertEquals("信用卡1", text(nested(row(list, 11), 0), R.id.textTitle));

        Tap.on(row(list, 2).findViewById(R.id.textExtChat1));
        Tap.on(nested(row(list, 10), 0));
        Tap.on(row(list, 6).findViewById(R.id.playView));
        Tap.on(row(list, 3).findViewById(R.id.rootview));
        Tap.on(nested(row(list, 11), 0));
        String url = server.url();
        assertEquals(List.of("1 附近好吃的", "0 第1条：段子", url + "media/video.mp4", shop + " " + url + "h5/shop1.html",
                "信用卡1 " + url + "h5/credit1.html"), rowsController.get().got);
    }

    @Test
    public void cityRowsSendTheTappedCity() {
        CityLocEntity location = new CityLocEntity();
        location.setName("上海");
        CityHotEntity hot = new CityHotEntity();
        hot.setCityList(new ArrayList<>(List.of(city("北京", 110100, 3), city("广州", 440100, 3))));
        List<BaseVO> cities = List.of(location, hot, city("成都", 510100, 2), city("重庆", 500100, 3));
        NLRecyclerAdapter<BaseVO> adapter = new NLRecyclerAdapter<>(screen, cities);
        adapter.addViewHolder(0, CityLocViewHolder.class);
        adapter.addViewHolder(1, CityHotViewHolder.class);
        adapter.addViewHolder(2, CityTopViewHolder.class);
        adapter.addViewHolder(3, CityViewHolder.class);
        RecyclerView list = show(adapter);

        Tap.on(row(list, 0).findViewById(R.id.textCityLoc));
        GridView grid = row(list, 1).findViewById(R.id.gridHotCity);
        Tap.onItem(grid, 1);
        Tap.on(row(list, 2).findViewById(2131492984));
        assertEquals("C", text(row(list, 2), R.id.textLetter));
        Tap.on(row(list, 3).findViewById(2131492984));
        assertEquals(List.of("310100 上海", "440100 广州", "510100 成都", "500100 重庆"), rowsController.get().got);
    }

    private static CityEntity city(String name, int cityCode, int idx) {
        CityEntity city = new CityEntity();
        city.setName(name);
        city.setCityCode(cityCode);
        city.setLetter("C");
        city.setIdx(idx);
        return city;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
