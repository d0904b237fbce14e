/*
 * Shows the hot-city block as a grid of plain text cells, and posts message 13001 with a city's
 * code and name when a cell is tapped. The holder keeps the bound list and hands the same list to
 * its inner adapter, so the click position indexes the list the grid is showing. The adapter is
 * created on the first bind and only given the new list on later binds.
 */
package com.gartafen.quan.viewholder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gartafen.quan.App;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.BaseViewHolder;
import com.gartafen.quan.entity.CityEntity;
import com.gartafen.quan.entity.CityHotEntity;
import com.gartafen.quan.utils.MsgUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.item_city_hot)
public class CityHotViewHolder extends BaseViewHolder
{

    /**
     * Computed once when the class loads, from the display density at that time.
     */
    private static final int TEXT_HEIGHT = DensityUtil.dip2px(30);

    @ViewInject(R.id.gridHotCity)
    private GridView gridHotCity;
    private List<CityEntity> hotCityList;
    private HotCityAdapter adapter;

    public CityHotViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public <T extends BaseVO> void loadViewData(int pos, T data)
    {
        CityHotEntity hotCity = (CityHotEntity) data;
        this.hotCityList = hotCity.getCityList();
        if (this.adapter == null)
        {
            this.adapter = new HotCityAdapter(hotCityList);
            this.gridHotCity.setAdapter(adapter);
        }else{
            this.adapter.update(hotCityList);
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class,value = R.id.gridHotCity)
    private void onCityClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the holder's list, which the last bind also passed to the adapter, so positions
        // match the grid cells.
        CityEntity city = hotCityList.get(position);
        MsgUtils.send(13001,city.getCityCode(),city.getName());
    }

    private class HotCityAdapter extends BaseAdapter
    {

        HotCityAdapter(List<CityEntity> hotCityList)
        {
            this.dataList = hotCityList;
        }

        private List<CityEntity> dataList;

        void update(List<CityEntity> dataList)
        {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // A null list shows an empty grid instead of failing.
            return dataList==null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every cell reports id 0; the click handler goes by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView textCity;
            if (convertView == null)
            {
                // Cells are built in code with the application context, a 30dp height and centered
                // text. A recycled cell keeps that styling, so only the city name is reset below.
                textCity = new TextView(App.get());
                textCity.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TEXT_HEIGHT));
                textCity.setBackgroundResource(R.drawable.xml_bg_edit_tip);
                textCity.setTextColor(App.getColorByRes(R.color.text_color));
                float textSize = App.getDimen(R.dimen.text_size);
                textCity.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                textCity.setGravity(Gravity.CENTER);
            }else{
                textCity = (TextView) convertView;
            }

            CityEntity city = dataList.get(position);
            textCity.setText(city.getName());

            return textCity;
        }
    }

}
