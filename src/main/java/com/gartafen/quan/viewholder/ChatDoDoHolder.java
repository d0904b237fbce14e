/*
 * Adds only the item_chat_dodo layout, and all of its binding comes from ChatViewHolder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;

import org.xutils.view.annotation.ContentView;

/**
 * DoDo 的文字回复，带追问选项
 */
@ContentView(R.layout.item_chat_dodo)
public class ChatDoDoHolder extends ChatViewHolder
{

    public ChatDoDoHolder(View itemView)
    {
        super(itemView);
    }

}
