/*
 * Shows one located city as a cell whose width is a quarter of the usable screen width, and posts
 * message 13001 with its code and name on tap. The width is worked out on the first bind and
 * cached in the holder.
 */
package com.gartafen.quan.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.CityLocEntity;
import com.gartafen.quan.utils.MsgUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_city_loc)
public class CityLocViewHolder extends BaseViewHolder
{

    private CityLocEntity cityLoc;
    @ViewInject(R.id.textCityLoc)
    private TextView textCityLoc;
    private int textWidth = 0;

    public CityLocViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        this.cityLoc = (CityLocEntity) data;
        // Zero means not yet computed. On a 1080px screen at density 3 the result is (1080 - 285)
        // / 4 = 198, rounded down by integer division.
        if (textWidth<=0)
        {
            // four cells per row after the horizontal margins
            textWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(95)) / 4;
        }
        textCityLoc.setText(cityLoc.getName());
        ViewGroup.LayoutParams layoutParams = textCityLoc.getLayoutParams();
        layoutParams.width = textWidth;
        textCityLoc.setLayoutParams(layoutParams);
    }

    @Event(R.id.textCityLoc)
    private void onCityClick(View view)
    {
        MsgUtils.send(13001,cityLoc.getCityCode(),cityLoc.getName());
    }

}
