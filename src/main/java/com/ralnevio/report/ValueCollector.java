/*
 * Receives each mapped field value from AnnotatedFieldMapper and writes it under the same column
 * name into both a JSONObject and a ContentValues, skipping either target that is null.
 */
package com.ralnevio.report;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

class ValueCollector {

	final AnnotatedFieldMapper owner;

    /**
     * Either target may be null, though the mapper's collectValues supplies both.
     */
    JSONObject json;
    ContentValues values;

    public ValueCollector(AnnotatedFieldMapper owner, JSONObject json, ContentValues values){
        this.owner = owner;
        this.json = json;
        this.values = values;
    }

    public void putDouble(String columnName, double value){
        try {
            // JSONObject rejects NaN and infinite doubles with JSONException; it is dropped so the
            // ContentValues write below still happens.
            if (json != null ) {
                json.put(columnName, value);
            }
        } catch (JSONException e) {
        }

        if(values != null){
            values.put(columnName, value);
        }
    }

    public void putLong(String columnName, long value) {
        try {
            if (json != null ) {
                json.put(columnName, value);
            }
        } catch (JSONException e) {
        }

        if(values != null){
            values.put(columnName, value);
        }
    }

    public void putShort(String columnName, short value) {
        try {
            if (json != null ) {
                json.put(columnName, value);
            }
        } catch (JSONException e) {
        }

        if(values != null){
            values.put(columnName, value);
        }
    }

    public void putString(String columnName, String value) {
        try {
            if (json != null ) {
                json.put(columnName, value);
            }
        } catch (JSONException e) {
        }

        if(values != null){
            values.put(columnName, value);
        }
    }
}
