/*
 * Holds one condition row: a type, a name with a display name, a value, a comparison (cmp and
 * cmpName), a number and a funcID. It moves between a Cursor row and ContentValues. Both
 * directions use the same ten column keys, so a round trip preserves them. server_id is the only
 * field left out of both.
 */
package com.elneria.tfzniot.models.http.downconf;

import android.content.ContentValues;
import android.database.Cursor;

public class Condition {
    public String conditionID;

    public String type;

    public String name;

    public String showName;

    public String value;

    public String cmp;

    public String cmpName;

    public String zk_id;

    public String conditionNumber;

    public String funcID;

    public String server_id;

    public Condition() {
    }

    /**
     * Column names are matched exactly as spelled, for example "conditionID" and "funcID" with a
     * capital ID. Every value, including value and conditionNumber, is read as a string.
     */
    public Condition(Cursor cursor) {
        conditionID = cursor.getString(cursor.getColumnIndex("conditionID"));
        zk_id = cursor.getString(cursor.getColumnIndex("zk_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        value = cursor.getString(cursor.getColumnIndex("value"));

        showName = cursor.getString(cursor.getColumnIndex("showName"));

        cmp = cursor.getString(cursor.getColumnIndex("cmp"));
        cmpName = cursor.getString(cursor.getColumnIndex("cmpName"));
        conditionNumber = cursor.getString(cursor.getColumnIndex("conditionNumber"));
        funcID = cursor.getString(cursor.getColumnIndex("funcID"));
    }

    /**
     * Writes the same ten keys the Cursor constructor reads. Any field still null is stored as a
     * null value.
     */
    public ContentValues convert2Values() {
        ContentValues values = new ContentValues();
        values.put("conditionID", conditionID);
        values.put("zk_id", zk_id);
        values.put("type", type);

        values.put("name", name);
        values.put("value", value);
        values.put("showName", showName);
        values.put("cmp", cmp);
        values.put("cmpName", cmpName);
        values.put("conditionNumber", conditionNumber);
        values.put("funcID", funcID);
        return values;
    }
}
