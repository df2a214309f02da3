/*
 * Bundles a full configuration upload: a password, a row value, a zk_id and one list per table.
 * The first five lists use the param row types built by constructors. The task, condition and
 * auto-scene lists reuse the downconf types that read from and write to Cursor/ContentValues.
 */
package com.elneria.tfzniot.models.http.param;

import com.elneria.tfzniot.models.http.TableSwchScene;
import com.elneria.tfzniot.models.http.downconf.AssAutosceneFunc;
import com.elneria.tfzniot.models.http.downconf.AutoScene;
import com.elneria.tfzniot.models.http.downconf.AutoTask;
import com.elneria.tfzniot.models.http.downconf.Condition;
import com.elneria.tfzniot.models.http.downconf.TaskScene;

import java.util.ArrayList;
import java.util.List;

public class UploadConfigInfo {
	public String password;

	public long row;

	public ArrayList<UTableScene> table_scene;
	public ArrayList<UTableRoom> table_room;
	public ArrayList<UTableDev> table_device;
	public ArrayList<UTableFunc> table_func;

	/**
	 * Each element is a USceneFunc linking scene, room, device and function ids.
	 */
	public ArrayList<USceneFunc> table_ass_func_scene;

	/**
	 * Some tables are typed as List and others as ArrayList, so callers filling them must supply
	 * the declared type.
	 */
	public List<TaskScene> table_task_scene;

	public List<Condition> table_condition;

	public List<AutoTask> table_auto_task;

	public List<AutoScene> table_auto_scene;

	public List<AssAutosceneFunc> table_ass_autoscene_func;

	public ArrayList<TableSwchScene> table_switch_scene;

	public String zk_id;

}
