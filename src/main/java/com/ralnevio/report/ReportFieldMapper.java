/*
 * Concrete mapper for ReportColumn: the column name is the annotation's columnName, or the field
 * name when that is empty, and no field is ignored.
 */
package com.ralnevio.report;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReportFieldMapper extends AnnotatedFieldMapper<ReportColumn>{

	@Override
	protected Class<ReportColumn> getAnnotationClass() {
		return ReportColumn.class;
	}

	@Override
	protected String resolveColumnName(ReportColumn col, Field field) {
		String name = col.columnName();
		if(TextUtils.isEmpty(name)){
			name = field.getName();
		}
		return name;
	}

	@Override
	protected boolean isIgnored(ReportColumn annotation) {
		return false;
	}

}
