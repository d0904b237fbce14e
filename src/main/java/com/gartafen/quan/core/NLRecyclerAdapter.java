/*
 * Feeds a RecyclerView from a list of BaseVO items and picks the holder class for each row from
 * that item's getViewType. A class registered for a view type with addViewHolder wins, and any
 * other type falls back to the class set by setViewHolder. Before each bind the shared extendData
 * is handed to the holder, and then loadViewData receives the item. createViewHolder is also used
 * by NLAdapter.
 */
package com.gartafen.quan.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * RecyclerView 适配器：按数据的 viewType 选择 ViewHolder，布局取自 ViewHolder 类的 @ContentView
 */
public class NLRecyclerAdapter<T extends BaseVO> extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    /**
     * Maps each view type to a holder class. If a type is added twice, the last class is kept.
     */
    private final SparseArray<Class<? extends BaseViewHolder>> holderArray = new SparseArray<>();
    private Class<? extends BaseViewHolder> viewHolder;
    private List<T> dataList;
    private Object extendData;

    public NLRecyclerAdapter(Context context) {
        this(context, null);
    }

    public NLRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 所有 viewType 未单独指定时使用的 ViewHolder
     */
    public void setViewHolder(Class<? extends BaseViewHolder> viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void addViewHolder(int viewType, Class<? extends BaseViewHolder> holderClass) {
        holderArray.put(viewType, holderClass);
    }

    public void setData(List<T> dataList) {
        this.dataList = dataList;
    }

    public void update(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * 绑定数据前交给每个 ViewHolder 的附加数据
     */
    public void setExtendData(Object extendData) {
        this.extendData = extendData;
    }

    @Override
    public int getItemViewType(int position) {
        // The list must hold an item at this position, and the type it returns drives the
        // holderArray lookup in onCreateViewHolder.
        return dataList.get(position).getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type with no entry gets the default viewHolder, so with only type 3 added, type 2 uses
        // the class from setViewHolder.
        return createViewHolder(context, holderArray.get(viewType, viewHolder), parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // This is set on every bind, so a recycled holder sees the current extendData rather than
        // the value it had when created.
        holder.setExtendData(extendData);
        holder.loadViewData(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 加载 holderClass 的 @ContentView 布局，并以其 (View) 构造方法创建 ViewHolder
     */
    static BaseViewHolder createViewHolder(Context context, Class<? extends BaseViewHolder> holderClass, ViewGroup parent) {
        // The class must carry @ContentView and a public constructor that takes a View, because
        // getConstructor finds only public constructors.
        ContentView contentView = holderClass.getAnnotation(ContentView.class);
        try {
            // Inflating with attachToRoot false takes layout params from parent without adding the
            // view, because RecyclerView adds it itself.
            return holderClass.getConstructor(View.class)
                    .newInstance(LayoutInflater.from(context).inflate(contentView.value(), parent, false));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can not create view holder " + holderClass.getName(), e);
        }
    }
}
