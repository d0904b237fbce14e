package com.gartafen.quan.viewholder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.NLRecyclerAdapter;
import com.gartafen.quan.entity.ChatTextEntity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Renders a chat whose content is a list of text entries as a nested, non-scrolling vertical list.
 */
@ContentView(R.layout.item_chat_text_list)
public class ChatTextListHolder extends ChatViewHolder
{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private NLRecyclerAdapter<ChatTextEntity> adapter;

    public ChatTextListHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        // The extra data set on this holder must be an Activity, or this line throws.
        Activity context = getExtendData();
        // The chat content must be an ArrayList of ChatTextEntity; getContent's cast is unchecked,
        // so a wrong element type fails only when an entry is bound.
        ArrayList<ChatTextEntity> textList = chat.getContent();
        // The adapter and layout manager are built once per holder; recycled binds only swap the
        // data.
        if (adapter==null)
        {
            adapter = new NLRecyclerAdapter<>(context);
            adapter.setViewHolder(ChatTextHolder.class);
            adapter.setData(textList);
            LinearLayoutManager manager = new LinearLayoutManager(context){

                @Override
                public boolean canScrollVertically()
                {
                    // Vertical scrolling is off so the inner list never competes with the outer
                    // chat list for scroll gestures.
                    return false;
                }
            };
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.update(textList);
        }
    }

}
