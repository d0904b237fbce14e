/*
 * Shows a shop as a large card with thumbnail, name and info, and posts message 12002 with the
 * shop name and URL on tap, following the same steps as CreditCardViewHolder. The center-crop
 * image options are set once per holder.
 */
package com.gartafen.quan.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.ShopEntity;
import com.gartafen.quan.utils.ImageUtils;
import com.gartafen.quan.utils.MsgUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.item_card_big_view)
public class ShopViewHolder extends BaseViewHolder
{

    @ViewInject(R.id.imgCard)
    private ImageView imgCard;
    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.textDesc)
    private TextView textDesc;

    private ShopEntity shopEntity;

    public ShopViewHolder(View itemView)
    {
        super(itemView);
        this.imageOpt = ImageUtils.buildCardOptions(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        this.shopEntity = (ShopEntity) data;

        // An empty shop name hides the info line too, even when info is present.
        if (TextUtils.isEmpty(shopEntity.getShopName()))
        {
            textTitle.setVisibility(View.GONE);
            textDesc.setVisibility(View.GONE);
        }else{
            textTitle.setText(shopEntity.getShopName());
            textDesc.setText(shopEntity.getShopInfo());
            textTitle.setVisibility(View.VISIBLE);
            textDesc.setVisibility(View.VISIBLE);
        }

        // The thumbnail loads on every bind, independent of the text visibility.
        x.image().bind(imgCard,shopEntity.getThumbnail(),imageOpt);
    }

    @Event(R.id.rootview)
    private void onCardClick(View view)
    {
        // Reads the shop stored by the last bind; name and URL are sent as they are, even if
        // empty.
        MsgUtils.send(12002,shopEntity.getShopName(),shopEntity.getShopUrl());
    }

}
