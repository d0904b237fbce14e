/*
 * Shows one numbered text option inside the nested list that ChatTextListHolder builds, and sends
 * its text on tap. loadViewData keeps the bound entity so the click handler can read it later.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.ChatTextEntity;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_chat_text)
public class ChatTextHolder extends BaseViewHolder
{

    private ChatTextEntity entity;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.lineView)
    private View lineView;

    public ChatTextHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        entity = (ChatTextEntity) data;
        // An entry with index 2 and text hi is shown as “2”（hi）, with full-width brackets around
        // the text.
        textView.setText(StringUtils.format("“%d”（%s）",entity.getIdx(),entity.getText()));
        // The divider is dropped only under the entry marked last.
        lineView.setVisibility(entity.isLast() ? View.GONE : View.VISIBLE);
    }

    @Event(R.id.rootview)
    private void onItemClick(View view)
    {
        MsgUtils.send(12011,0,entity.getText());
    }

}
