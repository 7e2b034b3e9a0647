/*
 * Nested annotation holding default string, int and boolean return values.
 */
package com.Sytatro.annotation;

public @interface ReturnValue {

	public String stringValue() default "";

	public int intValue() default 0;

	public boolean booleanValue() default false;

}
