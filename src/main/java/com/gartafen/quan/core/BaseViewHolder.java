/*
 * Base RecyclerView holder that injects its item's annotated views at construction and binds data
 * through the subclass's loadViewData. The three-argument overload stores the image options before
 * delegating, so the binding can use imageOpt. An untyped extra object can be attached and read
 * back with an unchecked cast.
 */
package com.gartafen.quan.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{

    private Object extendData;

    protected ImageOptions imageOpt;

    public BaseViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }

    public <T extends BaseVO> void loadViewData(int pos, T data, ImageOptions imageOpt){
        // Stored before delegating so the subclass's binding sees the options for this call.
        this.imageOpt = imageOpt;
        loadViewData(pos, data);
    }

    public abstract <T extends BaseVO> void loadViewData(int pos, T data);



    protected void handleLastLineView(View view, int leftMargin){
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams mlParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlParams.leftMargin = leftMargin;
        view.setLayoutParams(mlParams);
    }


    public void setExtendData(Object extendData) {
        this.extendData = extendData;
    }

    public <T> T getExtendData() {
        // Unchecked: a wrong target type throws ClassCastException at the caller's assignment.
        return (T) extendData;
    }
}
