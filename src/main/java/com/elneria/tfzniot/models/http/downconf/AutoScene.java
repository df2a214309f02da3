/*
 * Holds one auto scene (id, name, number, status) and converts it between a Cursor row and
 * ContentValues with matching keys. As in the other downconf rows, the Cursor constructor reads
 * fewer columns than convert2Values writes, and server_id takes part in neither.
 */
package com.elneria.tfzniot.models.http.downconf;

import android.content.ContentValues;
import android.database.Cursor;

public class AutoScene {
    public String asId;

    public String asName;

    public String status;

    public String sceneNumber;

    public String zk_id;

    public String server_id;

    public String log_add_time;

    public String log_upd_time;

    public String ver_num;


    public AutoScene(){
    }

    /**
     * Reads five columns, all as strings. log_add_time, log_upd_time, ver_num and server_id are
     * left null.
     */
    public AutoScene(Cursor cursor) {
        asId = cursor.getString(cursor.getColumnIndex("asId"));
        zk_id = cursor.getString(cursor.getColumnIndex("zk_id"));
        asName = cursor.getString(cursor.getColumnIndex("asName"));
        sceneNumber = cursor.getString(cursor.getColumnIndex("sceneNumber"));
        status = cursor.getString(cursor.getColumnIndex("status"));
    }

    /**
     * Puts eight keys. The three log/version keys carry whatever was assigned directly, or null
     * after Cursor construction.
     */
    public ContentValues convert2Values(){
        ContentValues values = new ContentValues();
        values.put("asId", asId);
        values.put("zk_id", zk_id);

        values.put("asName",asName);
        values.put("sceneNumber", sceneNumber);
        values.put("log_add_time", log_add_time);
        values.put("ver_num", ver_num);
        values.put("log_upd_time", log_upd_time);
        values.put("status", status);

        return values;
    }
}
