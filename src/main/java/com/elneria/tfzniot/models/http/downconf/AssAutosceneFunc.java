/*
 * Holds one row linking an auto scene to a function with a delay, and moves it between a database
 * Cursor row and ContentValues keyed by the same column names. The Cursor constructor fills six
 * fields. convert2Values writes those six plus the two log times and ver_num. server_id is neither
 * read nor written, so it is only set by direct assignment.
 */
package com.elneria.tfzniot.models.http.downconf;

import android.content.ContentValues;
import android.database.Cursor;

public class AssAutosceneFunc {

    public String aasId;

    public String zk_id;

    public String funcId;

    public String asId;

    public int delayTime;

    public String status;

    public String server_id;

    public String log_add_time;

    public String log_upd_time;

    public String ver_num;


    public AssAutosceneFunc(){}

    /**
     * Each named column must exist in the cursor's projection, because getColumnIndex returns -1
     * for a missing name. The log times, ver_num and server_id stay null here.
     */
    public AssAutosceneFunc(Cursor cursor) {
        asId = cursor.getString(cursor.getColumnIndex("asId"));
        zk_id = cursor.getString(cursor.getColumnIndex("zk_id"));
        aasId = cursor.getString(cursor.getColumnIndex("aasId"));
        delayTime = cursor.getInt(cursor.getColumnIndex("delayTime"));
        funcId = cursor.getString(cursor.getColumnIndex("funcId"));
        status = cursor.getString(cursor.getColumnIndex("status"));
    }

    /**
     * Writes nine keys. For an object built from a Cursor, log_add_time, ver_num and log_upd_time
     * are still null, so they go out as null values.
     */
    public ContentValues convert2Values(){
        ContentValues values = new ContentValues();
        values.put("asId", asId);
        values.put("zk_id", zk_id);
        values.put("log_add_time", log_add_time);
        values.put("ver_num", ver_num);
        values.put("log_upd_time", log_upd_time);

        values.put("aasId", aasId);
        values.put("delayTime", delayTime);
        values.put("funcId", funcId);
        values.put("status", status);

        return values;
    }
}
