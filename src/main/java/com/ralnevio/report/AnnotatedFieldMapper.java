/*
 * Maps an object's fields to and from column-keyed storage by reflection, using an annotation type
 * the subclass chooses. Writing walks the object's own declared fields, keeps those with the
 * annotation that isIgnored does not reject, and hands each value to a ValueCollector that fills a
 * JSONObject and a ContentValues in one pass; toJson and toContentValues each run that pass and
 * return one side. Reading does the reverse from a Cursor row. Subclasses supply the annotation
 * class, each field's column name and the ignore rule.
 */
package com.ralnevio.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class AnnotatedFieldMapper<T extends Annotation> {

	/**
	 * Primitive int and boxed Integer are both written as long. A null boxed value adds no key at
	 * all, while a null String is still passed on. Field types other than String, int, long,
	 * double, short and their wrappers are left out, as is any field whose access throws.
	 */
	private void collectField(Object target, Field field, ValueCollector collector, Class annoClazz) {
		field.setAccessible(true);
		Class clazz = field.getType();
		Annotation anno = field.getAnnotation(annoClazz);
		if (anno == null || isIgnored((T) anno)) {
			return;
		}
		try {
			String columnName = resolveColumnName((T) anno, field);
			if (clazz == String.class) {
				String value = (String) field.get(target);
				collector.putString(columnName, value);
			} else if (clazz == int.class) {
				int value = field.getInt(target);
				collector.putLong(columnName, value);
			} else if (clazz == Integer.class) {
				Integer val = (Integer) field.get(target);
				if (val != null) {
					collector.putLong(columnName, val);
				}
			} else if (clazz == long.class) {
				long value = field.getLong(target);
				collector.putLong(columnName, value);
			} else if (clazz == Long.class) {
				Long val = (Long) field.get(target);
				if (val != null) {
					collector.putLong(columnName, val.longValue());
				}
			} else if (clazz == double.class) {
				double val = field.getDouble(target);
				collector.putDouble(columnName, val);
			} else if (clazz == Double.class) {
				Double val = (Double) field.get(target);
				if (val != null) {
					collector.putDouble(columnName, val.doubleValue());
				}
			} else if (clazz == short.class) {
				short val = field.getShort(target);
				collector.putShort(columnName, val);
			} else if (clazz == Short.class) {
				Short val = (Short) field.get(target);
				if (val != null) {
					collector.putShort(columnName, val);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null input yields a collector with an empty JSONObject and empty ContentValues.
	 * getDeclaredFields covers only the input's own class, not inherited fields.
	 */
	private ValueCollector collectValues(Object input) {
		ValueCollector collector = new ValueCollector(this, new JSONObject(), new ContentValues());
		final Class annoClazz = getAnnotationClass();
		if (input != null) {
			Field[] fields = input.getClass().getDeclaredFields();
			for (Field field : fields) {
				collectField(input, field, collector, annoClazz);
			}
		}
		return collector;
	}

	protected abstract Class<T> getAnnotationClass();

	protected abstract String resolveColumnName(T anno, Field field);

	protected final long readLong(Cursor cursor, String col) {
		return cursor.getLong(cursor.getColumnIndex(col));
	}

	/**
	 * Sets each annotated int, long, short or String field, primitive or boxed, from the row the
	 * cursor is currently on; isIgnored is not consulted on this path.
	 */
	public void fromCursor(Cursor cursor, Object object) {
		Field[] fields = object.getClass().getDeclaredFields();
		final Class<T> annoClazz = getAnnotationClass();
		for (Field field : fields) {
			setFieldFromCursor(cursor, object, field, annoClazz);
		}
	}

	public ContentValues toContentValues(Object input) {
		ValueCollector collector = collectValues(input);
		return collector.values;
	}

	protected void setFieldFromCursor(Cursor cursor, Object object, Field field, Class<T> annoClazz) {
		field.setAccessible(true);
		Class clazz = field.getType();
		Annotation anno = field.getAnnotation(annoClazz);
		if (anno != null) {
			// Each read looks the column up by name; a failure while reading or setting is logged
			// and leaves that field as it was.
			try {
				String columnName = resolveColumnName((T) anno, field);
				if (clazz == int.class || clazz == Integer.class) {
					int value = readInt(cursor, columnName);
					field.set(object, value);
				} else if (clazz == long.class || clazz == Long.class) {
					long value = readLong(cursor, columnName);
					field.set(object, value);
				} else if (clazz == short.class || clazz == Short.class) {
					short value = readShort(cursor, columnName);
					field.set(object, value);
				} else if (clazz == String.class) {
					String value = readString(cursor, columnName);
					field.set(object, value);
				}
			} catch (Exception e) {
				Log.e("AnnotationParse", e.getMessage(), e);
			}
		}
	}

	protected abstract boolean isIgnored(T annotation);

	protected final String readString(Cursor cursor, String col) {
		return cursor.getString(cursor.getColumnIndex(col));
	}

	public JSONObject toJson(Object input) {
		ValueCollector collector = collectValues(input);
		return collector.json;
	}

	protected final int readInt(Cursor cursor, String col) {
		return cursor.getInt(cursor.getColumnIndex(col));
	}

	protected final short readShort(Cursor cursor, String col) {
		return cursor.getShort(cursor.getColumnIndex(col));
	}
}
