/*
 * Holds one auto task that ties a taskId to an asId and a conditionId. It converts between a
 * Cursor row and ContentValues.
 */
package com.elneria.tfzniot.models.http.downconf;

import android.content.ContentValues;
import android.database.Cursor;

public class AutoTask {
    public String taskId;

    public String asId;

    public String conditionId;

    public String zk_id;

    public String taskNumber;

    public String server_id;

    /**
     * Reads the five columns that convert2Values writes back, so a read-then-convert round trip
     * keeps every column it touches.
     */
    public AutoTask(Cursor cursor) {
        taskId = cursor.getString(cursor.getColumnIndex("taskId"));
        asId = cursor.getString(cursor.getColumnIndex("asId"));
        conditionId = cursor.getString(cursor.getColumnIndex("conditionId"));
        zk_id = cursor.getString(cursor.getColumnIndex("zk_id"));
        taskNumber = cursor.getString(cursor.getColumnIndex("taskNumber"));
    }

    public AutoTask() {

    }

    /**
     * server_id is not included, so it never reaches the stored row.
     */
    public ContentValues convert2Values() {
        ContentValues values = new ContentValues();
        values.put("taskId", taskId);
        values.put("asId", asId);
        values.put("conditionId", conditionId);
        values.put("zk_id", zk_id);
        values.put("taskNumber", taskNumber);
        return values;
    }
}
