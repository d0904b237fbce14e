/*
 * Shows a credit card reply as a horizontal row whose items are bound by CreditCardViewHolder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 推荐的信用卡，点击打开申请页面
 */
@ContentView(R.layout.item_chat_items)
public class ChatCreditCardHolder extends ChatItemsHolder
{

    public ChatCreditCardHolder(View itemView)
    {
        super(itemView, CreditCardViewHolder.class);
    }

}
