package com.ralnevio.report;

import com.ralnevio.v4.db.Column;

import java.lang.reflect.Field;

/**
 * Maps fields marked with the v4.db Column annotation to columns of the field's name; the primary
 * key is left out of what is written.
 */
public class ColumnFieldMapper extends AnnotatedFieldMapper<Column> {

	@Override
	protected Class<Column> getAnnotationClass() {
		return Column.class;
	}

	@Override
	protected String resolveColumnName(Column col, Field field) {
		return field.getName();
	}

	@Override
	protected boolean isIgnored(Column annotation) {
		return annotation.primaryKey();
	}
}
