/*
 * Base for list items whose view type selects the row layout.
 */
package com.gartafen.quan.core;

/**
 * 列表数据基类，viewType 决定列表项布局
 */
public abstract class BaseVO {

    public abstract int getViewType();
}
