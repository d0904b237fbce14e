/*
 * Stand-in for com.mob.tools, the recorder SDK maker's base library (not to be had): the members
 * the recording library calls, written from its callers.
 */
package com.mob.tools.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates objects by class name, or by an alias given with importClass, through constructors of
 * any access.
 */
public class ReflectHelper {

    private static final HashMap<String, String> aliases = new HashMap<String, String>();

    public static void importClass(String alias, String className) {
        aliases.put(alias, className);
    }

    private static Class type(String name) throws ClassNotFoundException {
        return Class.forName(aliases.containsKey(name) ? aliases.get(name) : name);
    }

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
                return Array.newInstance(type(name.substring(1)), (Integer) args[0]);
            }
            for (Constructor c : type(name).getDeclaredConstructors()) {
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
