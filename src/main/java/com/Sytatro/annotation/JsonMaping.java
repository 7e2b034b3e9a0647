/*
 * Marks a field with a runtime-visible annotation whose field value names a JSON key, empty by
 * default.
 */
package com.Sytatro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射JSON字段
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonMaping {
	public String field() default "";

}
