/*
 * Container for a full configuration sync: the VerInfo version record, one list for each data
 * table (devices, conditions, scenes, tasks, rooms, switch scenes, functions and their link
 * tables), plus pass and code strings.
 */
package com.elneria.tfzniot.models.http;

import com.elneria.tfzniot.models.http.downconf.AssAutosceneFunc;
import com.elneria.tfzniot.models.http.downconf.AutoScene;
import com.elneria.tfzniot.models.http.downconf.AutoTask;
import com.elneria.tfzniot.models.http.downconf.Condition;
import com.elneria.tfzniot.models.http.downconf.TaskScene;

import java.util.List;

/**
 * 同步所有数据表信息
 * 
 */

public class DonwloadConfigInfo {
	/**
	 * The gateway configuration version number, password and update time come through this
	 * VerInfo.
	 */
	public VerInfo version_Info;
	public List<TableDevEle> table_device;
	public List<Condition> table_condition;
	public List<AutoScene> table_auto_scene;
	public List<TaskScene> table_task_scene;
	public List<TableRoom> table_room;
	public List<TableSwchScene> table_switch_scene;
	public List<TableScene> table_scene;
	public List<TableFunc> table_func;
	public List<SceneFunc> table_ass_func_scene;
	public List<AutoTask> table_auto_task;
	public List<AssAutosceneFunc> table_ass_autoscene_func;
	public String pass;
	public String code;
}
