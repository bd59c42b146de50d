package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods and reads fields that are not reachable by normal calls.
 */
public class Reflection {

    /**
     * Invokes a method by name, searching the class and its superclasses, also for non-public
     * methods.
     *
     * @param target     the instance, or a Class for a static method
     * @param methodName the method name
     * @param paramTypes the parameter types, or null for none
     * @param args       the arguments, or null for none
     * @return the method's result (null for void)
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = (target instanceof Class) ? (Class<?>) target : target.getClass();
        Class<?>[] types = (paramTypes == null) ? new Class<?>[0] : paramTypes;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method.invoke(target instanceof Class ? null : target, (args == null) ? new Object[0] : args);
            } catch (NoSuchMethodException e) {
                // not declared here: try the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    /**
     * Reads a field by name, searching the class and its superclasses, also for private fields.
     *
     * @param target    the instance
     * @param fieldName the field name
     * @return the field's value
     */
    public static Object getObjectField(Object target, String fieldName) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // not declared here: try the superclass
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + fieldName);
    }
}
