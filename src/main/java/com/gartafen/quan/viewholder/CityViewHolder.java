/*
 * Shows a plain city row with a divider, and posts message 13001 with the city's code and name
 * when the row is tapped; the city from the last bind is kept for the handler.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.CityEntity;
import com.gartafen.quan.utils.MsgUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_city_common)
public class CityViewHolder extends BaseViewHolder
{

    @ViewInject(R.id.textCity)
    private TextView textCity;
    @ViewInject(R.id.lineView)
    private View lineView;

    private CityEntity city;

    public CityViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        this.city = (CityEntity) data;
        textCity.setText(city.getName());
        // The divider shows under every city except one marked last, so no line trails the final
        // row.
        lineView.setVisibility(city.isLast() ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the same click target as CityTopViewHolder.
     */
    @Event(R.id.layoutCity)
    private void onCityClick(View view)
    {
        MsgUtils.send(13001,city.getCityCode(),city.getName());
    }

}
