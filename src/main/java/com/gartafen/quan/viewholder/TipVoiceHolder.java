/*
 * Shows a single tip line in the list: each bind casts the item to TipVoiceEntity and copies its
 * tip text into the one TextView, with no click handling.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.TipVoiceEntity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_tip_voice)
public class TipVoiceHolder extends BaseViewHolder
{

    @ViewInject(R.id.textTip)
    private TextView textTip;

    public TipVoiceHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        // Any other item type here throws a ClassCastException.
        TipVoiceEntity tipEntity = (TipVoiceEntity) data;
        textTip.setText(tipEntity.getTip());
    }

}
