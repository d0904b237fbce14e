/*
 * Event message carrying an id and any number of data values.
 */
package com.gartafen.quan.core;

/**
 * EventBus 消息：消息Id与数据
 */
public class DataCourier {

    private final int what;
    private final Object[] data;

    public DataCourier(int what, Object... data) {
        this.what = what;
        this.data = data;
    }

    public int what() {
        return what;
    }

    public Object[] getData() {
        return data;
    }

    public Object getFirstData() {
        // Null when no data was given, for example new DataCourier(5) or a null array.
        return data == null || data.length == 0 ? null : data[0];
    }

    public boolean isShowLog() {
        return true;
    }
}
