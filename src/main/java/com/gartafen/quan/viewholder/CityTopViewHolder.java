/*
 * Shows a city row headed by its index letter, and posts message 13001 with the city's code and
 * name when the row is tapped. The bound city is kept so the click handler can read it.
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

@ContentView(R.layout.item_city_top)
public class CityTopViewHolder extends BaseViewHolder
{

    @ViewInject(R.id.textCity)
    private TextView textCity;
    @ViewInject(R.id.textLetter)
    private TextView textLetter;
    private CityEntity city;

    public CityTopViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        // Both texts come from the same CityEntity; unlike CityViewHolder, this row has no divider
        // to toggle.
        this.city = (CityEntity) data;
        textLetter.setText(city.getLetter());
        textCity.setText(city.getName());
    }

    /**
     * The click target is the city row included from item_city_common, not the letter above it.
     */
    @Event(R.id.layoutCity)
    private void onCityClick(View view)
    {
        MsgUtils.send(13001,city.getCityCode(),city.getName());
    }

}
