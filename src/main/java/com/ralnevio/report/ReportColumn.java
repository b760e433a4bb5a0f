/*
 * Runtime-retained field marker read by ReportFieldMapper; an empty columnName makes the mapper
 * use the field's own name.
 */
package com.ralnevio.report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReportColumn {

	String columnName() default "";
}
