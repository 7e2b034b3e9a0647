/*
 * Wraps thread start and interrupt calls in guards, and turns a method found by name through
 * MethodHelper into a Runnable that invokes it on a new thread.
 */
package com.Sytatro.util;

import java.lang.reflect.Method;

/**
 * 线程逻辑简单的管理
 */
public class ThreadHelper
{
	public static void interrupt(Thread thread)
	{
		if (thread != null)
		{
			thread.interrupt();
		}
	}

	/**
	 * isAlive is false both before a thread starts and after it ends, so this guard skips only a
	 * thread that is still running.
	 */
	public static void start(Thread thread)
	{
		if (!thread.isAlive())
		{
			thread.start();
		}
	}

	public static void start(Thread thread, String methodName, Object obj, Object... args)
	{
		Method method = MethodHelper.getMethod(methodName, obj, MethodHelper.getParameterTypes(args));
		start(thread, method, obj, args);
	}

	/**
	 * method不能为空
	 * 
	 * @param thread
	 * @param method
	 * @param obj
	 * @param args
	 */
	public static void start(Thread thread, Method method, Object obj, Object... args)
	{
		Thread t = new Thread(getRunnable(method, obj, args));
		ThreadHelper.start(t);
	}

	private static Runnable getRunnable(final Method method, final Object obj, final Object... args)
	{
		return new Runnable()
		{

			@Override
			public void run()
			{
				MethodHelper.tryInvoke(method, obj, args);
			}
		};
	}

	/**
	 * The lookup uses the types that MethodHelper.getParameterTypes derives from args, so args
	 * must fit the target method's parameters.
	 */
	public static Runnable getRunnable(String methodName, Object obj, Object... args)
	{
		Method method = MethodHelper.getMethod(methodName, obj, MethodHelper.getParameterTypes(args));
		return getRunnable(method, obj, args);
	}
}
