/*
 * Feeds a ListView from a list of BaseVO items and builds every row with the one holder class set
 * by setViewHolderClass. Rows are created through NLRecyclerAdapter.createViewHolder. Each holder
 * is kept in its row view's tag, so a recycled convertView is rebound instead of inflated again.
 * setDataList swaps the list without telling the view, while update also notifies it.
 */
package com.gartafen.quan.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器：每项由同一个 ViewHolder 类显示，布局取自其 @ContentView
 */
public class NLAdapter<T extends BaseVO> extends BaseAdapter {

    private final Context context;
    private Class<? extends BaseViewHolder> viewHolderClass;
    private List<T> dataList;

    public NLAdapter(Context context) {
        this.context = context;
    }

    public void setViewHolderClass(Class<? extends BaseViewHolder> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void update(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // getViewTypeCount is not overridden, so every recycled row was built by the same holder
        // class and its tag can be cast directly.
        if (convertView == null) {
            holder = NLRecyclerAdapter.createViewHolder(context, viewHolderClass, parent);
            holder.itemView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.loadViewData(position, getItem(position));
        return holder.itemView;
    }
}
