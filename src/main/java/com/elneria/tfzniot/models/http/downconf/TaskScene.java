/*
 * Holds one task scene (id, name, number, zk_id) and converts it between a Cursor row and
 * ContentValues. The four columns match in both directions, and server_id is in neither.
 */
package com.elneria.tfzniot.models.http.downconf;

import android.content.ContentValues;
import android.database.Cursor;

public class TaskScene {

    public String taskSceneID;

    public String name;

    public String taskSceneNumber;

    public String zk_id;

    public String server_id;

    /**
     * Requires all four columns in the cursor. server_id stays null.
     */
    public TaskScene(Cursor cursor) {
        taskSceneID = cursor.getString(cursor.getColumnIndex("taskSceneID"));
        zk_id = cursor.getString(cursor.getColumnIndex("zk_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        taskSceneNumber = cursor.getString(cursor.getColumnIndex("taskSceneNumber"));
    }

    public TaskScene() {

    }

    /**
     * Writes back exactly the four columns the Cursor constructor reads.
     */
    public ContentValues convert2Values() {
        ContentValues values = new ContentValues();
        values.put("taskSceneID", taskSceneID);
        values.put("zk_id", zk_id);
        values.put("name", name);
        values.put("taskSceneNumber", taskSceneNumber);
        return values;
    }
}
