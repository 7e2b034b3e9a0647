/*
 * Declares a field-level annotation, kept at runtime so reflection can read it, carrying one
 * optional info string.
 */
package com.Sytatro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnnotationTest {
	public String info() default "";
}
