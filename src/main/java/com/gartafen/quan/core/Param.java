/*
 * An immutable pair of a request parameter name and its value, where the value may be any object,
 * including null.
 */
package com.gartafen.quan.core;

/**
 * 请求参数
 */
public class Param {

    private final String name;
    private final Object value;

    public Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
