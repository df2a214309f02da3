/*
 * Holds the column names of the database tables as string constants, one nested class per table
 * created by DBHelper, so that ContentValues keys, column arrays and whereArgs use the same
 * spellings as the create statements. Nothing here is checked against the schema, so renaming a
 * column means changing both the constant and the matching create and upgrade statements in
 * DBHelper.
 */
package com.elneria.tfzniot.utils.db;

public class TableField
{
    /**
     * Columns of table_zk; a zk_id column also appears in all other tables except table_dev_cate
     * and table_dev_model, so rows can be filtered by it through the helpers' whereArgs.
     */
    public static class TableZk
    {
        /**
         * Text primary key, so inserting a second row with the same value fails and
         * DBHelper.insert returns -1.
         */
        public static final String ZK_ID = "zk_id";
        public static final String ZK_PWD = "zk_pwd";
        public static final String ZK_DESC = "zk_desc";
        public static final String ZK_ENABLE = "zk_enable";
        public static final String ZK_IN_IP = "zk_in_ip";
        public static final String ZK_OUT_IP = "zk_out_ip";
        public static final String ZK_PC_NAME = "zk_pc_name";
        /**
         * Both ports are Integer columns, unlike the text address columns beside them.
         */
        public static final String ZK_IN_PORT = "zk_in_port";
        public static final String ZK_OUT_PORT = "zk_out_port";
        public static final String ZK_LOGIN_TIME = "zk_login_time";
        public static final String ZK_DYM_KEY = "zk_dymKey";
        public static final String ZK_DYM_KEY_VALITE_TIME = "zk_dymKey_valite_time";
        public static final String ZK_CONFIG_MAX = "zk_config_max";
        public static final String SERVER_ID = "server_id";
    }

    /**
     * Columns of table_room; ROOM_ID is an autoincrement Integer key, so inserts can leave it out
     * and SQLite assigns the next id.
     */
    public static class TableRoom
    {
        public static final String ROOM_ID = "room_id";
        public static final String ROOM_NAME = "room_name";
        public static final String ROOM_IR_INDEX = "room_ir_index";
        public static final String ROOM_ICON = "room_icon";
        public static final String ROOM_DEV_COUNT = "room_dev_count";
        public static final String SERVER_ID = "server_id";
        public static final String ZK_ID = "zk_id";
    }

    /**
     * Columns of table_device; DEVICE_ADDRESS and DEVICE_DESCRIPTION are the columns that upgrade
     * cases 6 and 9 add to older databases.
     */
    public static class TableDev
    {
        public static final String DEVICE_ID = "device_id";
        public static final String ROOM_ID = "room_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_CODE = "device_code";
        public static final String DEVICE_STUDY_STATUS = "device_study_status";
        public static final String DEVICE_ROUTE_INDEX = "device_route_index";
        public static final String DEVICE_IP = "device_ip";
        public static final String DEVICE_STORAGE_INDEX = "device_storage_index";
        public static final String DEVICE_ICON = "device_icon";
        public static final String DEVICE_ORDER_NUM = "device_order_num";
        public static final String DEVICE_MAC = "device_mac";
        public static final String DEVICE_DID = "device_did";
        public static final String DEVICE_PORT = "device_port";
        public static final String DEVICE_ADDRESS = "device_address";
        /**
         * Declared text in table_device but Integer in table_zk, table_room and table_func.
         */
        public static final String SERVER_ID = "server_id";
        public static final String DEVICE_DESCRIPTION = "device_description";
        public static final String ZK_ID = "zk_id";
    }

    // 设备功能表
    public static class TableDevFunc
    {
        /**
         * FUNC_POSITION and ORDER_INDEX are the columns that upgrade cases 1 and 3 add to
         * table_func; the key FUNC_ID is an autoincrement Integer.
         */
        public static final String FUNC_ID = "func_id";
        public static final String FUNC_CODE = "func_code";
        public static final String FUNC_INDEX = "func_index";
        public static final String FUNC_NAME = "func_name";
        public static final String FUNC_TYPE = "func_type";
        public static final String FUNC_BG_COLOR = "func_bgcolor";
        public static final String FUNC_SIZE = "func_size";
        public static final String FUNC_STORAGE_VAL = "func_storage_val";
        public static final String ORDER_INDEX = "order_index";
        public static final String DEVICE_ID = "device_id";
        public static final String FUNC_POSITION = "func_position";
        public static final String ZK_ID = "zk_id";
        public static final String SERVER_ID = "server_id";
    }

    // 情景表
    public static class TableScene
    {
        /**
         * SCENE_ID is the autoincrement key of table_scene; table_ass_func_scene has a column of
         * the same name.
         */
        public static final String SCENE_ID = "scene_id";
        public static final String SCENE_NAME = "scene_name";
        public static final String SCENE_ICON = "scene_icon";
        public static final String SCENE_INDEX = "scene_index";
        public static final String SCENE_EXE_TIME = "scene_exe_time";
        public static final String ZK_ID = "zk_id";
        public static final String SERVER_ID = "server_id";
    }

    // 情景功能关联表
    public static class TableAssFuncScene
    {
        /**
         * AFS_ID is the autoincrement key; AFS_EXE_ORDER and AFS_INTERVAL are Integer columns, and
         * the row also carries the func_id, scene_id, device_id and room_id names used as keys in
         * other tables.
         */
        public static final String AFS_ID = "afs_id";
        public static final String FUNC_ID = "func_id";
        public static final String SCENE_ID = "scene_id";
        public static final String DEVICE_ID = "device_id";
        public static final String ROOM_ID = "room_id";
        public static final String AFS_EXE_ORDER = "afs_exe_order";
        public static final String AFS_INTERVAL = "afs_interval";

        public static final String ZK_ID = "zk_id";
        public static final String SERVER_ID = "server_id";
    }

    // 情景开关表
    public static class TableSwitchScene
    {
        /**
         * The constant keeps this spelling while its value is switch_scene_id, the autoincrement
         * key. SERVER_ID, D_ID and R_ID are the three columns that upgrade case 5 appends.
         */
        public static final String SWITCH_SECEN_ID = "switch_scene_id";
        public static final String ZK_ID = "zk_id";
        public static final String SWITCH_DEVICE_ID = "switch_device_id";
        public static final String DEVICE_ID = "device_id";
        public static final String FUNC_ID = "func_id";
        public static final String ORDER_INDEX = "order_index";
        public static final String DEVICE_TYPE = "device_type";
        public static final String ROOM_ID = "room_id";
        public static final String SERVER_ID = "server_id";
        public static final String D_ID = "d_id";
        public static final String R_ID = "r_id";
        public static final String FUNC_DES = "func_des";
    }

    // 常用设备表
    public static class TableCommDevice
    {
        /**
         * COMM_DEVICE_ID maps to common_device_id, the autoincrement key; many other names repeat
         * table_device columns, and this table adds its own fields such as device_password, isLock
         * and countFuncInScene.
         */
        public static final String COMM_DEVICE_ID = "common_device_id";
        public static final String DEVICE_PWD = "device_password";
        public static final String DEVICE_UNAME = "device_uname";
        public static final String DEVICE_STUDY_STATUS = "device_study_status";
        public static final String DEVICE_DID = "device_did";
        public static final String DEVICE_DES = "device_description";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_IP = "device_ip";
        public static final String ROOM_NAME = "room_name";
        public static final String ZK_ID = "zk_id";
        public static final String SERVER_ID = "server_id";
        public static final String COUNT_FUNC_INSCENE = "countFuncInScene";
        public static final String DEVICE_CODE = "device_code";
        public static final String DEVICE_ORDER_NUM = "device_order_num";
        public static final String DEVICE_STORAGE_INDEX = "device_storage_index";
        public static final String DEVICE_ROUTE_INDEX = "device_route_index";
        public static final String DEVICE_SWITCH_STATU = "device_switch_statu";
        public static final String CREAT_TIME = "creat_time";
        public static final String ROOM_ID = "room_id";
        public static final String DEVICE_TYPE = "device_type";
        public static final String IS_LOCK = "isLock";
        public static final String DEVICE_ICON = "device_icon";

    }

    // 设备型号添加类型表
    public static class TableAddDevCate
    {
        /**
         * CATE_CODE is a text primary key, so each category code can appear in one row.
         */
        public static final String CATE_CODE = "category_code";
        public static final String CATE_NAME = "category_name";
        public static final String CATE_SORT = "category_sort";

    }

    // 设备型号列表
    public static class TableAddDevModel
    {
        /**
         * DEV_ORDER is an Integer primary key without autoincrement, so SQLite assigns an id when
         * it is left out and rejects a duplicate value.
         */
        public static final String DEV_ORDER = "device_order";
        public static final String SERVER_ID = "server_id";
        public static final String CATE_CODE = "category_code";
        public static final String DEV_CODE = "device_code";
        public static final String DEV_TYPE = "device_type";
        public static final String DEV_NAME = "device_name";
        public static final String DEV_ICON = "device_icon";
        public static final String CONTROL_MODEL = "control_model";
    }

    // ===============自动化情景表==============================
    // 自动化情景设备功能表
    public static class TableAssAutosceneFunc
    {
        /**
         * The automation tables declare no primary key, so duplicate rows are accepted and a
         * delete by asId removes every row with that value. Columns here are text apart from
         * delayTime, the one Integer column.
         */
        public static final String AS_ID = "asId";
        public static final String ZK_ID = "zk_id";
        public static final String LOG_ADD_TIME = "log_add_time";
        public static final String VER_NUM = "ver_num";
        public static final String LOG_UPD_TIME = "log_upd_time";
        public static final String AAS_ID = "aasId";
        public static final String DELAY_TIME = "delayTime";
        public static final String SERVER_ID = "server_id";
        public static final String FUNC_ID = "funcId";
        public static final String STATUS = "status";
    }

    // 自动化情景表
    public static class TableAutoScene
    {
        /**
         * Every column of table_auto_scene is text, including sceneNumber and status; asId also
         * appears in table_ass_autoscene_func and table_auto_task.
         */
        public static final String AS_ID = "asId";
        public static final String ZK_ID = "zk_id";
        public static final String AS_NAME = "asName";
        public static final String SCENE_NUMBER = "sceneNumber";
        public static final String LOG_ADD_TIME = "log_add_time";
        public static final String VER_NUM = "ver_num";
        public static final String LOG_UPD_TIME = "log_upd_time";
        public static final String SERVER_ID = "server_id";
        public static final String STATUS = "status";
    }

    // 任务表
    public static class TableAutoTask
    {
        /**
         * CONDITION_ID is "conditionId" here while TableCondition uses "conditionID"; SQLite
         * column names are case-insensitive, so either spelling works against either table.
         */
        public static final String TASK_ID = "taskId";
        public static final String AS_ID = "asId";
        public static final String CONDITION_ID = "conditionId";
        public static final String ZK_ID = "zk_id";
        public static final String TASK_NUMBER = "taskNumber";
        public static final String SERVER_ID = "server_id";
    }

    // 条件表
    public static class TableCondition
    {
        /**
         * FUNC_ID is "funcID" here and "funcId" in TableAssAutosceneFunc; as with conditionID,
         * case does not matter to SQLite. Every column of table_condition is text, including value
         * and conditionNumber.
         */
        public static final String CONDITION_ID = "conditionID";
        public static final String ZK_ID = "zk_id";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String SHOW_NAME = "showName";
        public static final String CMP = "cmp";
        public static final String CMP_NAME = "cmpName";
        public static final String CONDITION_NUMBER = "conditionNumber";
        public static final String FUNC_ID = "funcID";
        public static final String SERVER_ID = "server_id";
    }

    // 任务场景表
    public static class TableTaskScene
    {
        /**
         * Columns of table_task_scene, all text and without a primary key, created with the other
         * automation tables by execAddAutoSceneTables in DBHelper.
         */
        public static final String TASK_SCENE_ID = "taskSceneID";
        public static final String ZK_ID = "zk_id";
        public static final String NAME = "name";
        public static final String TASK_SCENE_NUMBER = "taskSceneNumber";
        public static final String SERVER_ID = "server_id";
    }

}
