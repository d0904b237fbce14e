/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * Creates objects by class name, through constructors of any access.
 */
public class ReflectHelper {

    public static String getName(Class type) {
        return type.getName();
    }

    /**
     * An instance of the named class made with the constructor that takes args; a name "[" + class
     * gives an array of that class, args[0] long.
     */
    public static Object newInstance(String name, Object... args) {
        try {
            if (name.startsWith("[")) {
                return Array.newInstance(Class.forName(name.substring(1)), (Integer) args[0]);
            }
            for (Constructor c : Class.forName(name).getDeclaredConstructors()) {
                Class[] types = c.getParameterTypes();
                boolean fits = types.length == args.length;
                for (int i = 0; fits && i < types.length; i++) {
                    fits = args[i] == null || types[i].isPrimitive() || types[i].isInstance(args[i]);
                }
                if (fits) {
                    c.setAccessible(true);
                    return c.newInstance(args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name + " has no constructor for the arguments given");
    }

}
