package com.gartafen.quan.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 消息接收标记
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SwitchCase {

    /** 指定消息Id */
    int[] value();

    /** 方法作用描述 */
    String describe() default "";
}
