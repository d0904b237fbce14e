/*
 * Shows a single shop reply by reusing ShopViewHolder on the rootview sub-view, created once per
 * holder. Each bind runs the chat binding first, then passes the message content, a ShopEntity, to
 * the shop holder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.entity.ShopEntity;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 推荐的一家商户，点击打开商户页面
 */
@ContentView(R.layout.item_chat_shop)
public class ChatShopHolder extends ChatViewHolder
{

    private final ShopViewHolder shopHolder;

    public ChatShopHolder(View itemView)
    {
        super(itemView);
        shopHolder = new ShopViewHolder(itemView.findViewById(R.id.rootview));
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        shopHolder.loadViewData(pos, chat.<ShopEntity>getContent());
    }

}
