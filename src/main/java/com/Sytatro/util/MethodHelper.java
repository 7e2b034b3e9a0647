package com.Sytatro.util;

import java.lang.reflect.Method;

/**
 * Reflection used by ThreadHelper to run a named method on a thread.
 */
public class MethodHelper {

	/**
	 * The method of obj's class (or a superclass) with this name whose parameters accept the
	 * given types; null when there is none.
	 */
	public static Method getMethod(String methodName, Object obj, Class[] parameterTypes) {
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), parameterTypes)) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}

	private static boolean accepts(Class<?>[] params, Class[] types) {
		if (params.length != types.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			if (types[i] != null && !wrap(params[i]).isAssignableFrom(types[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == char.class) return Character.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		return Void.class;
	}

	/**
	 * The classes of args; a null argument gives null (matches any parameter).
	 */
	public static Class[] getParameterTypes(Object[] args) {
		if (args == null) {
			return new Class[0];
		}
		Class[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i] == null ? null : args[i].getClass();
		}
		return types;
	}

	/**
	 * Invokes method; what it throws is printed, and null returned.
	 */
	public static Object tryInvoke(Method method, Object obj, Object[] args) {
		try {
			return method.invoke(obj, args);
		} catch (Exception e) {
			ErrorHelper.printError(e);
		}
		return null;
	}
}
