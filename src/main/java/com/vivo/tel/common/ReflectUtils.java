/*
 * Static helpers look up classes, methods and fields by name and then invoke or read them. Each
 * failure is logged through Logit and becomes null instead of an exception.
 */
package com.vivo.tel.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static final Logit logger = new Logit(ReflectUtils.class.getSimpleName());

    /**
     * Returns null when the class cannot be loaded; callers must check for it, because getMethod
     * would throw on a null class.
     */
    public static Class getClass(String className) {
        Class vClass = null;
        try {
            vClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.d(className + "is not found!");
        }

        return vClass;
    }

    /**
     * Tries getMethod first, which finds public methods including inherited ones, then
     * getDeclaredMethod, which finds a method of any access declared on vClass itself. Returns
     * null if both fail.
     */
    public static Method getMethod(Class vClass, String methodName, Class... argsTpye) {
        Method vMethod = null;
        try {
            vMethod = vClass.getMethod(methodName, argsTpye);
        } catch (NoSuchMethodException e) {
            logger.d(e.toString());
            try {
                vMethod = vClass.getDeclaredMethod(methodName, argsTpye);
            } catch (NoSuchMethodException e1) {
                logger.d(e1.toString());
            }
        }
        return vMethod;
    }

    /**
     * Pass null as vMObject for static methods. setAccessible lets non-public methods from the
     * declared fallback be called. Null is returned both on failure and when the method returns
     * null or is void.
     */
    public static Object invokeMethod(Object vMObject, Method vMethod, Object... args) {
        if (null != vMethod) {
            try {
                vMethod.setAccessible(true);
                return vMethod.invoke(vMObject, args);
            } catch (IllegalAccessException e) {
                logger.d(e.toString());
            } catch (IllegalArgumentException e) {
                logger.d(e.toString());
            } catch (InvocationTargetException e) {
                logger.d(e.toString());
            }
        }
        return null;
    }

    /**
     * Uses the same public-then-declared lookup; a missing declared field is caught by the outer
     * handler and gives null. vObject may be null for static fields.
     */
    public static Object getFieldValue(Class vClass, Object vObject, String fieldName) {
        Object object = null;
        try {
            Field field = null;
            try {
                field = vClass.getField(fieldName);
            } catch (NoSuchFieldException e1) {
                logger.d(e1.toString());
            }
            if (null == field) {
                field = vClass.getDeclaredField(fieldName);
            }
            if (null != field) {
                field.setAccessible(true);
                object = field.get(vObject);
            }
        } catch (NoSuchFieldException e) {
            logger.d(e.toString());
        } catch (IllegalAccessException e) {
            logger.d(e.toString());
        } catch (IllegalArgumentException e) {
            logger.d(e.toString());
        }

        return object;
    }

}
