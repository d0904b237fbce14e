/*
 * Base class for replies that carry a list: the message content is shown in a nested horizontal
 * RecyclerView, and subclasses choose the row holder class. The inner adapter is made on the first
 * bind and reused when this holder is rebound to another message.
 */
package com.gartafen.quan.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.core.NLRecyclerAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * DoDo 回复的一组卡片，横向排列，每项由 itemHolder 显示；内容为空时不显示卡片
 */
public abstract class ChatItemsHolder extends ChatViewHolder
{

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private final Class<? extends BaseViewHolder> itemHolder;
    private NLRecyclerAdapter<BaseVO> adapter;

    protected ChatItemsHolder(View itemView, Class<? extends BaseViewHolder> itemHolder)
    {
        super(itemView);
        this.itemHolder = itemHolder;
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        super.loadViewData(pos, data);
        List<BaseVO> items = chat.getContent();
        // Later binds only swap the list and notify, so the layout manager and adapter are set
        // once per holder.
        if (adapter==null)
        {
            adapter = new NLRecyclerAdapter<>(itemView.getContext(), items);
            adapter.setViewHolder(itemHolder);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.update(items);
        }
    }

}
