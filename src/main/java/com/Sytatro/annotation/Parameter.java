/*
 * Method annotation, readable at runtime, describing a request: parameter names, a return class, a
 * generic element class and default return data, all optional.
 */
package com.Sytatro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数描述
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Parameter {

	public String[] names() default {};

	public Class<?> returnType() default Object.class;

	public Class<?> genericity() default Object.class;

	/**
	 * 默认返回数据
	 */
	public ReturnValue returnValue() default @ReturnValue();

}
