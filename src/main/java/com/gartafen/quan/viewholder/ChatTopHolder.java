/*
 * Holds a fixed header row for the chat list whose layout carries no item data.
 */
package com.gartafen.quan.viewholder;

import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.item_chat_top)
public class ChatTopHolder extends BaseViewHolder
{

    public ChatTopHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * Left empty because nothing in this row depends on the bound item.
     */
    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
    }

}
