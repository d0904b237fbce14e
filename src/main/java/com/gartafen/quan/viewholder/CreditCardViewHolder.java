/*
 * Shows a card with a picture, title and description, and posts message 12002 with the card's text
 * and URL when it is tapped. Image options use center crop and are set once in the constructor.
 * Each bind stores the entity for the click handler.
 */
package com.gartafen.quan.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.CreditCardEntity;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.MsgUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.item_credit_card_view)
public class CreditCardViewHolder extends BaseViewHolder
{

    @ViewInject(R.id.imgCard)
    private ImageView imgCard;
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.textDesc)
    private TextView textDesc;

    private CreditCardEntity creditCardEntity;

    public CreditCardViewHolder(View itemView)
    {
        super(itemView);
        this.imageOpt = ImageUtils.buildCardOptions(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        this.creditCardEntity = (CreditCardEntity) data;

        // The description is shown or hidden together with the title: an empty title hides both,
        // even when info is set.
        if (TextUtils.isEmpty(creditCardEntity.getText()))
        {
            textTitle.setVisibility(View.GONE);
            textDesc.setVisibility(View.GONE);
        }else{
            textTitle.setText(creditCardEntity.getText());
            textDesc.setText(creditCardEntity.getInfo());
            textTitle.setVisibility(View.VISIBLE);
            textDesc.setVisibility(View.VISIBLE);
        }

        // The picture is loaded on every bind, whether or not the texts are shown.
        x.image().bind(imgCard,creditCardEntity.getPicUrl(),imageOpt);
    }

    @Event(R.id.rootview)
    private void onCardClick(View view)
    {
        MsgUtils.send(12002,creditCardEntity.getText(),creditCardEntity.getUrl());
    }

}
