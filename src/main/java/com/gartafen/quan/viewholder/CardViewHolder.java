/*
 * Binds a CardEntity to a card layout: the text goes to the title, and xUtils loads the image URL
 * into imgCard. It serves as a row holder in ChatCardsHolder, and ChatCardHolder builds it
 * directly over a sub-view.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.CardEntity;
import com.gartafen.quan.utils.ImageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 一张图文卡片
 */
@ContentView(R.layout.item_card_view)
public class CardViewHolder extends BaseViewHolder
{

    @ViewInject(R.id.imgCard)
    private ImageView imgCard;
    @ViewInject(R.id.textTitle)
    private TextView textTitle;

    public CardViewHolder(View itemView)
    {
        super(itemView);
        this.imageOpt = ImageUtils.buildCardOptions(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        // The data must be a CardEntity, and any other type throws ClassCastException.
        CardEntity card = (CardEntity) data;
        textTitle.setText(card.getText());
        x.image().bind(imgCard,card.getPicUrl(),imageOpt);
    }

}
