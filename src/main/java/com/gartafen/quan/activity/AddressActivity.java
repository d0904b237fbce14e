/*
 * City picker that loads cities from the asset city.json, sorts them by letter and then name, and
 * lists them below a current-location row and a hot-cities row. While sorting it marks the first
 * city of each letter with idx 2 and the one before each letter change as last, and records each
 * letter's list position in letterIdxMap for the side letter bar. Typing or pressing Enter filters
 * the same city objects through findCity and sends the results as case 13003, while the cancel
 * button sends 13002 to restore the full list and its flags. Case 13001 saves the picked city's
 * code and returns its name as the result, and case 100003 refreshes the location row.
 */
package com.gartafen.quan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartafen.quan.R;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.BaseVO;
import com.gartafen.quan.core.NLRecyclerAdapter;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.entity.CityEntity;
import com.gartafen.quan.entity.CityHotEntity;
import com.gartafen.quan.entity.CityLocEntity;
import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.utils.MsgUtils;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.viewholder.CityHotViewHolder;
import com.gartafen.quan.viewholder.CityLocViewHolder;
import com.gartafen.quan.viewholder.CityTopViewHolder;
import com.gartafen.quan.viewholder.CityViewHolder;
import com.gartafen.quan.widget.addrpick.LetterView;
import com.tencent.map.geolocation.TencentLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_address)
public class AddressActivity extends BaseActivity {

    @ViewInject(R.id.textTitle)
    private TextView textTitle;
    @ViewInject(R.id.recyclerCity)
    private RecyclerView recyclerCity;
    @ViewInject(R.id.textSearchTip)
    private TextView textSearchTip;
    @ViewInject(R.id.editCity)
    private EditText editCity;
    @ViewInject(R.id.btnCancel)
    private Button btnCancel;
    @ViewInject(R.id.textDialog)
    private TextView textDialog;
    @ViewInject(R.id.letterView)
    private LetterView letterView;
    @ViewInject(R.id.viewInput)
    private View viewInput;

    /**
     * Sorted full list parsed once; the same entity objects appear in hotCityList and in search
     * results, so their idx and last flags change whenever a list is rebuilt.
     */
    private List<CityEntity> allCityList;
    private ArrayList<CityEntity> hotCityList = new ArrayList<>();
    /**
     * Location row entity; initCityListData replaces it and onLocation edits it in place.
     */
    private CityLocEntity cityLocEntity;

    private InputMethodManager imm;
    private NLRecyclerAdapter<BaseVO> adapter;
    /**
     * Milliseconds of the last location-row update; starts at 0, so the first location always
     * passes the 10-second check.
     */
    private long lastUpdate;

    /**
     * Maps a letter to the position of its first city; in the full list positions are offset by 2
     * for the location and hot rows, in search results they start at 0.
     */
    private SimpleArrayMap<String,Integer> letterIdxMap = new SimpleArrayMap<>(26);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler();
        textTitle.setText(R.string.title_city);

        letterView.setTextView(textDialog);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) letterView.getLayoutParams();
        // Top margin is 100 dp plus half of the screen height beyond 520 dp, computed in
        // getMarginTop.
        layoutParams.topMargin = getMarginTop();
        letterView.setLayoutParams(layoutParams);

        // Must run before initCityListData, which reads allCityList and hotCityList.
        handleCity();

        adapter = new NLRecyclerAdapter<>(this,initCityListData());
        // View types 0 and 1 are the location and hot rows; 2 and 3 are the same numbers the city
        // loops store with setIdx for the first city of a letter and the others.
        adapter.addViewHolder(0, CityLocViewHolder.class);
        adapter.addViewHolder(1, CityHotViewHolder.class);
        adapter.addViewHolder(2, CityTopViewHolder.class);
        adapter.addViewHolder(3, CityViewHolder.class);

        recyclerCity.setLayoutManager(new LinearLayoutManager(this));
        recyclerCity.setAdapter(adapter);

        editCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change filters on the main thread; clearing the box sends nothing, so the
                // last results stay until cancel sends 13002.
                if(s != null && s.length()>0){
                    MsgUtils.send(13003,findCity(s.toString()));
                }
            }
        });

        LocationManager.startRequest(this);
    }

    @Event(value = R.id.viewInput,type = View.OnTouchListener.class)
    private boolean onViewInputTouch(View v, MotionEvent event){
        // Returning true consumes every touch on viewInput, which is only visible while editCity
        // has focus.
        return true;
    }

    @Event(value = R.id.letterView,type = LetterView.OnSlidingListener.class)
    private void onLetterSliding(String letter){
        textDialog.setText(letter);
        int index;
        // The two labels map to the fixed location and hot rows; a letter with no cities gives -1
        // and the list does not move.
        if("当前".equals(letter)){
            index = 0;
        }else if("热门".equals(letter)){
            index = 1;
        }else{
            Integer idx = letterIdxMap.get(letter);
            index = idx == null ? -1 : idx;
        }
        if(index >= 0){
            recyclerCity.scrollToPosition(index);
        }
    }

    @Event(R.id.textSearchTip)
    private void onSearchTipClick(View view){
        // Swaps the search hint for the input box and cancel button, then focuses the box and
        // opens the keyboard.
        textSearchTip.setVisibility(View.GONE);
        editCity.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        editCity.setFocusable(true);
        editCity.setFocusableInTouchMode(true);
        editCity.requestFocus();
        getImm().showSoftInput(editCity,0);
    }

    @Event(R.id.btnCancel)
    private void onCancelClick(final View view){
        // The keyboard is hidden first and the reset runs 100 ms later on the view's queue.
        getImm().hideSoftInputFromWindow(editCity.getWindowToken(), 0);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                editCity.setText("");
                editCity.clearFocus();
                textSearchTip.setVisibility(View.VISIBLE);
                editCity.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                // Case 13002 is onCityInit, which rebuilds the full list.
                MsgUtils.send(13002);

            }
        },100);
    }

    @Event(value = R.id.editCity,type = View.OnKeyListener.class)
    private boolean onInputKeyDown(View v, int keyCode, KeyEvent event) {
        // Enter closes the keyboard; the search runs on the main thread, as it rewrites letterIdxMap
        // and the shared city entities, and its results reach the adapter through message 13003.
        // Returning true for every Enter keeps the key from reaching the EditText.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            final String text = editCity.getText().toString();
            getImm().hideSoftInputFromWindow(editCity.getWindowToken(), 0);
            editCity.clearFocus();
            editCity.post(new Runnable() {
                @Override
                public void run() {
                    MsgUtils.send(13003,findCity(text));
                }
            });
        }
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Event(value = R.id.editCity,type = View.OnFocusChangeListener.class)
    private void onEditCityFocusChange(View v,boolean hasFocus){
        viewInput.setVisibility(hasFocus?View.VISIBLE:View.GONE);
    }

    @SwitchCase(13001)
    private void onCityClick(int cityCode,String cityName){
        // The code is stored under "key_city_code" and the name goes back in the "city" extra with
        // RESULT_OK.
        SPUtil.putInt("key_city_code",cityCode);
        Intent intent = new Intent();
        intent.putExtra("city",cityName);
        setResult(RESULT_OK,intent);
        finish();
    }

    @SwitchCase(13003)
    private void onCityUpdate(List<BaseVO> cityList){
        adapter.update(cityList);
        // Scrolls to the top only when there are results; an empty result just shows an empty
        // list.
        if(cityList != null && !cityList.isEmpty()){
            recyclerCity.scrollToPosition(0);
        }
    }

    @SwitchCase(13002)
    private void onCityInit(){
        // A search overwrote flags and letterIdxMap with result positions, so reSetCityList
        // restores them with the offset of 2 before the full list is rebuilt; the rebuild also
        // creates a new location entity for onLocation to edit.
        reSetCityList(allCityList);
        adapter.update(initCityListData());
        recyclerCity.scrollToPosition(0);
    }

    @SwitchCase(100003)
    private void onLocation(TencentLocation location){
        // The row is updated at most once every 10 seconds; a trailing "市" is cut from the city
        // name, though the name from the first load in initCityListData is used as it is.
        if(cityLocEntity != null && System.currentTimeMillis()-lastUpdate>10*1000){
            lastUpdate=System.currentTimeMillis();
            String city = location.getCity();
            if(city.endsWith("市")){
                city = city.substring(0,city.length()-1);
            }
            cityLocEntity.setName(city);
            cityLocEntity.setLat(location.getLatitude());
            cityLocEntity.setLng(location.getLongitude());
        }
        // Row 0 is refreshed only while the search box is hidden, since during a search row 0 is a
        // result.
        if(textSearchTip.getVisibility() == View.VISIBLE){
            adapter.notifyItemChanged(0);
        }
    }

    private InputMethodManager getImm() {
        if(imm == null){
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    /**
     * Example: on a 1920 px screen at density 3, 100 dp is 300 px, 520 dp is 1560 px,
     * (1920-1560)/2 = 180, so the margin is 480 px.
     */
    private int getMarginTop(){
        int baseMargin = DensityUtil.dip2px(100);
        int height = (DensityUtil.getScreenHeight()-DensityUtil.dip2px(520))/2;
        return baseMargin+height;
    }

    /**
     * Row order is location, hot, then all cities, which is where the offset of 2 in letterIdxMap
     * comes from; without a last known location the row shows "杭州" with no coordinates.
     */
    private List<BaseVO> initCityListData(){
        List<BaseVO> listData = new ArrayList<>();

        cityLocEntity = new CityLocEntity();
        TencentLocation location = LocationManager.getLastLocation();
        if(location == null){
            cityLocEntity.setName("杭州");
        }else{
            cityLocEntity.setName(location.getCity());
            cityLocEntity.setLat(location.getLatitude());
            cityLocEntity.setLng(location.getLongitude());
        }
        listData.add(cityLocEntity);

        CityHotEntity hotCity = new CityHotEntity();
        hotCity.setCityList(hotCityList);

        listData.add(hotCity);

        listData.addAll(allCityList);

        return listData;
    }

    private void handleCity(){
        allCityList = getCityList();
        // Orders hot cities by getIsHot, lowest first.
        Collections.sort(hotCityList, new Comparator<CityEntity>() {
            @Override
            public int compare(CityEntity o1, CityEntity o2) {
                return o1.getIsHot() > o2.getIsHot() ? 1 : (o1.getIsHot() < o2.getIsHot() ? -1 : 0);
            }
        });
    }

    /**
     * Joins the file's lines without line breaks; on IOException it logs and returns whatever was
     * read so far, and the reader is closed in finally either way.
     */
    private String getCityString(){
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(getAssets().open("city.json")));
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            return builder.toString();
        }catch (IOException ex){
            LogUtil.e("read city.json error.",ex);
        }finally {
            IOUtil.closeQuietly(reader);
        }
        return builder.toString();
    }

    private List<CityEntity> getCityList(){
        // An empty or missing parse result is returned as null.
        List<CityEntity> list = JSON.parseArray(getCityString(),CityEntity.class);
        if(list != null && !list.isEmpty()){

            // Cities with the same name compare equal; otherwise they are ordered by letter and,
            // within a letter, by name.
            Collections.sort(list, new Comparator<CityEntity>() {
                @Override
                public int compare(CityEntity o1, CityEntity o2) {
                    if(o1 == o2 || o1.getName().equals(o2.getName())){
                        return 0;
                    }
                    if(o1.getLetter().equals(o2.getLetter())){
                        return o1.getName().compareTo(o2.getName());
                    }else{
                        return o1.getLetter().compareTo(o2.getLetter());
                    }
                }
            });

            // The first city of each letter gets idx 2 and position 2+i, and the city before a
            // letter change is marked last. Example: two "A" cities at i=0 and 1 and a "B" city at
            // i=2 map "A" to 2 and "B" to 4, and mark the second "A" city last.
            CityEntity oldCity = null;
            for (int i = 0; i < list.size(); i++) {
                CityEntity city = list.get(i);
                if(oldCity == null){
                    city.setIdx(2);
                    letterIdxMap.put(city.getLetter(),2+i);
                }else if(!oldCity.getLetter().equals(city.getLetter())){
                    oldCity.setLast(true);
                    city.setIdx(2);
                    letterIdxMap.put(city.getLetter(),2+i);
                }
                // Hot cities are collected here, so hotCityList holds the same objects as
                // allCityList.
                if(city.isHot()){
                    hotCityList.add(city);
                }
                oldCity = city;
            }
        }else{
            list = null;
        }

        return list;
    }

    /**
     * Same marking as getCityList, but every city is first reset to idx 3 and not last, clearing
     * what a search set; hotCityList is not touched.
     */
    private void reSetCityList(List<CityEntity> cityList){
        CityEntity oldCity = null;
        for (int i = 0; i < cityList.size(); i++) {
            CityEntity city = cityList.get(i);
            city.setIdx(3);
            city.setLast(false);
            if(oldCity == null){
                city.setIdx(2);
                letterIdxMap.put(city.getLetter(),2+i);
            }else if(!oldCity.getLetter().equals(city.getLetter())){
                oldCity.setLast(true);
                city.setIdx(2);
                letterIdxMap.put(city.getLetter(),2+i);
            }
            oldCity = city;
        }
    }

    /**
     * Positions in letterIdxMap are rebuilt for the result list, which has no location or hot
     * rows, so it starts at 0. The flags of the shared entities are set anew for the results.
     */
    private List<BaseVO> findCity(String name){
        letterIdxMap.clear();
        List<BaseVO> newList = new ArrayList<>();
        CityEntity oldCity = null;
        int size = allCityList==null ? 0 : allCityList.size();
        for (int i = 0; i < size; i++) {
            CityEntity city = allCityList.get(i);
            // Plain substring match on the name; an empty string, which Enter can send, matches
            // every city, with positions counted from 0.
            if(city.getName().contains(name)){
                city.setIdx(3);
                city.setLast(false);
                if(oldCity == null){
                    city.setIdx(2);
                    letterIdxMap.put(city.getLetter(),newList.size());
                }else if(!oldCity.getLetter().equals(city.getLetter())){
                    oldCity.setLast(true);
                    city.setIdx(2);
                    letterIdxMap.put(city.getLetter(),newList.size());
                }
                oldCity = city;
                newList.add(city);
            }
        }

        return newList;
    }
}
