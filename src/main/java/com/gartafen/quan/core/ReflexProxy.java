/*
 * Finds the methods marked @SwitchCase on a target and calls them by message id. loadCaseMethod
 * fills a SparseArray once, and then invokeCaseMethod looks up an id and passes the message data
 * as the arguments.
 */
package com.gartafen.quan.core;

import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按 @SwitchCase 查找并调用消息处理方法
 */
public class ReflexProxy {

    /**
     * 缓存目标类中带 @SwitchCase 的方法（含私有方法），每个消息Id一项
     */
    public static void loadCaseMethod(Object target, SparseArray<Method> methodArray) {
        // getDeclaredMethods covers only the target's own class, not inherited methods.
        for (Method method : target.getClass().getDeclaredMethods()) {
            SwitchCase switchCase = method.getAnnotation(SwitchCase.class);
            if (switchCase != null) {
                method.setAccessible(true);
                for (int what : switchCase.value()) {
                    // One method may serve many ids, and if two methods share an id, the one seen
                    // last stays.
                    methodArray.put(what, method);
                }
            }
        }
    }

    /**
     * 调用处理方法，只传入方法声明个数的数据
     *
     * @return 是否找到处理方法
     */
    public static boolean invokeCaseMethod(Object target, SparseArray<Method> methodArray, int what, Object[] data) {
        Method method = methodArray == null ? null : methodArray.get(what);
        if (method == null) {
            return false;
        }
        // Arguments are cut or padded to the parameter count. For a two-parameter method, data of
        // three values passes the first two, and data of one value passes it plus null.
        Object[] args = new Object[method.getParameterTypes().length];
        if (data != null) {
            System.arraycopy(data, 0, args, 0, Math.min(args.length, data.length));
        }
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(method.getName() + " failed", e.getCause());
        }
        return true;
    }
}
