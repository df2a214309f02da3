/*
 * Manages the app's local SQLite database through Android's SQLiteOpenHelper: it defines the table
 * schema, creates it on first open and migrates older schemas step by step. It then offers generic
 * insert, delete, query and update helpers keyed by table name. Write helpers open the writable
 * database, wrap the work in a transaction and close the database afterwards, while query helpers
 * leave it open so the returned Cursor stays readable. Where clauses with several values are built
 * by createSQL, which joins column/value pairs with "or" or "and". Exceptions inside the helpers
 * are caught and dropped, so a failed call ends with a rolled-back transaction rather than an
 * error.
 */
package com.elneria.tfzniot.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    private Context ctx = null;
    private static final String DATABASE_NAME = "elneria.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade
     * with the stored old version, so each increase needs a matching case in
     * upgradeToLastestVersion and the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * Shared handle reassigned by each helper from getWritableDatabase or getReadableDatabase; a
     * later call overwrites it, so it points to whatever database the most recent helper opened.
     */
    SQLiteDatabase db = null;
    // 如有新表，在此添加表名常量
    public static final String TABLE_ZK = "table_zk";
    public static final String TABLE_ROOM = "table_room";
    public static final String TABLE_DEVICE = "table_device";
    public static final String TABLE_FUNC = "table_func";
    public static final String TABLE_SCENE = "table_scene";
    public static final String TABLE_ASS_FUNC_SCENE = "table_ass_func_scene";
    public static final String TABLE_SWITCH_SCENE = "table_switch_scene";
    public static final String TABLE_COMM_DEVICE = "table_common_device";
    public static final String TABLE_ADD_DEV_CATE = "table_dev_cate";
    public static final String TABLE_ADD_DEV_MODEL = "table_dev_model";
    public static final String TABLE_AUTO_SCENE = "table_auto_scene";
    public static final String TABLE_AUTO_TASK = "table_auto_task";
    public static final String TABLE_ASS_AUTOSCENE_FUNC = "table_ass_autoscene_func";
    public static final String TABLE_TASK_SCENE = "table_task_scene";
    public static final String TABLE_CONDITION = "table_condition";

    /**
     * Only records the context; SQLiteOpenHelper defers opening the file until getWritableDatabase
     * or getReadableDatabase is first called, which is when onCreate or onUpgrade runs.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All create statements share one transaction: if any of them throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every table created so
        // far.
        db.beginTransaction();
        try {
            // 中控表
            db.execSQL("create table if not exists table_zk(zk_id text primary key,zk_pwd text ,zk_desc text ,"
                    + "zk_enable text ,zk_in_ip text ,zk_out_ip text ,zk_pc_name text "
                    + ",zk_in_port Integer ,zk_out_port Integer ,zk_login_time text ,zk_dymKey text ,"
                    + "zk_dymKey_valite_time Integer ,zk_config_max text ,server_id Integer)");

            // 房间表
            db.execSQL("create table if not exists table_room(room_id Integer primary key autoincrement"
                    + ",room_name text ,room_ir_index text ,room_icon text ,room_dev_count Integer ,"
                    + "server_id Integer ,zk_id text)");
            // 设备表
            db.execSQL("create table if not exists table_device(device_id Integer primary key autoincrement"
                    + ",room_id Integer ,device_name text ,device_type text ,device_code text ,device_study_status text ,"
                    + "device_route_index text ,device_ip text ,device_storage_index text ,device_icon text ,device_order_num Integer ,"
                    + "device_mac text ,device_did text ,device_port Integer ,device_address text ,server_id text ,"
                    + "device_description text ,zk_id text)");
            // 设备功能表
            db.execSQL("create table if not exists table_func(func_id Integer primary key autoincrement"
                    + ",func_code Integer ,func_index Integer ,func_name text ,func_type text ,func_bgcolor text ,"
                    + "func_size Integer ,func_storage_val text ,order_index text ,device_id Integer ,"
                    + "func_position Integer ,zk_id text ,server_id Integer)");

            // 情景表
            db.execSQL("create table if not exists table_scene(scene_id Integer primary key autoincrement"
                    + ",scene_name text ,scene_icon text ,scene_index Integer ,scene_exe_time text ,zk_id text ,"
                    + "server_id Integer)");
            // 情景与功能关联表
            db.execSQL("create table if not exists table_ass_func_scene(afs_id Integer primary key autoincrement,"
                    + "func_id Integer ,scene_id Integer ,device_id Integer ,room_id Integer ,"
                    + "afs_exe_order Integer ,afs_interval Integer ,zk_id text ,server_id Integer)");

            // 情景开关操作表
            db.execSQL("create table if not exists table_switch_scene(switch_scene_id Integer primary key autoincrement,"
                    + "zk_id text ,switch_device_id text ,device_id Integer ,func_id Integer ,order_index text "
                    + ",device_type text ,room_id Integer ,server_id text ,d_id text ,r_id text ,func_des text)");
            // 常用设备表
            db.execSQL("create table if not exists table_common_device(common_device_id Integer primary key autoincrement,"
                    + "device_password text ,device_uname text ,device_study_status text ,device_did text ,device_description text ,"
                    + "device_id Integer ,device_name text ,device_ip text ,room_name text ,zk_id text ,server_id Integer ,"
                    + "countFuncInScene Integer ,device_code text ,device_order_num Integer ,device_storage_index text ,"
                    + "device_route_index text ,device_switch_statu text ,creat_time text ,room_id Integer ,"
                    + "device_type text ,isLock text ,device_icon text)");

            // ===============设备添加类型|型号列表====================
            // 设备添加类型分类表
            db.execSQL("create table if not exists table_dev_cate(category_code text primary key,"
                    + "category_name text ,category_sort Integer)");
            // 设备添加型号列表
            db.execSQL("create table if not exists table_dev_model(device_order Integer primary key,server_id text"
                    + ",category_code text ,device_code text ,device_type text ,device_name text ,device_icon text "
                    + ",control_model text)");

            // The automation tables come from the same method that upgrade case 10 calls, so a
            // fresh install and an upgraded database get identical definitions of those five
            // tables.
            execAddAutoSceneTables(db);

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 执行增加自动化相关表
     *
     * @param db
     */
    private void execAddAutoSceneTables(SQLiteDatabase db) {
        // 任务功能表
        db.execSQL("create table if not exists table_ass_autoscene_func(asId text ,zk_id text ,"
                + "log_add_time text ,ver_num text ,log_upd_time text ,aasId text ,delayTime Integer ,"
                + "server_id text ,funcId text ,status text)");
        // 自动化场景表
        db.execSQL("create table if not exists table_auto_scene(asId text ,zk_id text ,asName text ,"
                + "sceneNumber text ,log_add_time text ,ver_num text ,log_upd_time text ,server_id text ,status text)");
        // 任务表
        db.execSQL("create table if not exists table_auto_task(taskId text ,asId text ,conditionId text ,zk_id text ,"
                + "taskNumber text ,server_id text)");
        // 条件表
        db.execSQL("create table if not exists table_condition(conditionID text ,zk_id text ,type text ,name text ,"
                + "value text ,showName text ,cmp text ,cmpName text ,conditionNumber text ,funcID text ,server_id text)");
        // 任务场景表
        db.execSQL("create table if not exists table_task_scene(taskSceneID text ,zk_id text ,name text "
                + ",taskSceneNumber text ,server_id text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The upgrade path depends on oldVersion alone; upgradeToLastestVersion applies each step
        // from that version up to the latest.
        upgradeToLastestVersion(db, oldVersion);
    }

    /**
     * 从旧版本号开始依次执行之后各版本的升级语句
     */
    private void upgradeToLastestVersion(SQLiteDatabase db, int oldVersion) {
        db.beginTransaction();
        try {
            // Cases have no break, so execution starts at the stored version and falls through
            // every later case; for example oldVersion 6 adds device_address, passes the empty
            // cases 7 and 8, adds device_description in case 9 and creates the automation tables
            // in case 10. An oldVersion outside 1 to 10 matches no case and changes nothing.
            switch (oldVersion) {
                case 1:
                    db.execSQL("alter table table_func add column func_position Integer");
                case 2:
                    // This table is created without server_id, d_id and r_id; case 5 appends them,
                    // so an upgraded table has func_des before those three columns while a fresh
                    // one has them before func_des, and code should read these columns by name
                    // rather than by position.
                    db.execSQL("create table if not exists table_switch_scene(switch_scene_id Integer primary key autoincrement,"
                            + "zk_id text ,switch_device_id text ,device_id Integer ,func_id Integer ,order_index text "
                            + ",device_type text ,room_id Integer ,func_des text)");
                case 3:
                    db.execSQL("alter table table_func add column order_index text");
                case 4:
                    db.execSQL("create table if not exists table_common_device(common_device_id Integer primary key autoincrement,"
                            + "device_password text ,device_uname text ,device_study_status text ,device_did text ,device_description text ,"
                            + "device_id Integer ,device_name text ,device_ip text ,room_name text ,zk_id text ,server_id Integer ,"
                            + "countFuncInScene Integer ,device_code text ,device_order_num Integer ,device_storage_index text ,"
                            + "device_route_index text ,device_switch_statu text ,creat_time text ,room_id Integer ,"
                            + "device_type text ,isLock text ,device_icon text)");
                case 5:
                    db.execSQL("alter table table_switch_scene add column server_id text");
                    db.execSQL("alter table table_switch_scene add column d_id text");
                    db.execSQL("alter table table_switch_scene add column r_id text");
                case 6:
                    db.execSQL("alter table table_device add column device_address text");
                case 7:
                case 8:
                case 9:
                    db.execSQL("alter table table_device add column device_description text");
                case 10:
                    execAddAutoSceneTables(db);
            }
            // Any exception above skips this call, so endTransaction rolls back every statement of
            // the upgrade together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

    }

    /** 因为SQLite不支持删除列，所以通过执行拷贝表方法实现表更新 */
    protected void onUpgradeColmn(SQLiteDatabase db, String i_table_name, String i_col_meta,
                                  String i_copy_cols, String i_insert_cols) {
        // Rebuilds a table with a new column list: copy all rows into table_test_temp, drop the
        // original, recreate it from i_col_meta, copy the i_copy_cols values back into the
        // i_insert_cols columns, then drop the temp table. For example with both lists set to
        // "room_id,room_name", only those two columns keep their data. It opens no transaction of
        // its own, so if a step fails outside an enclosing transaction the original table may
        // already be dropped.
        db.execSQL("create table if not exists "
                + "table_test_temp as select * from " + i_table_name);
        db.execSQL("drop table if exists " + i_table_name);
        db.execSQL("create table if not exists "
                + i_table_name + "(" + i_col_meta + ")");
        db.execSQL("insert into " + i_table_name + " (" + i_insert_cols
                + ") select " + i_copy_cols + " from " + "table_test_temp");
        db.execSQL("drop table if exists " + "table_test_temp");
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which itself yields -1 on a failed
     * insert; an exception thrown here also returns -1, after the finally block has ended the
     * transaction and closed the database.
     */
    public long insert(String table, ContentValues values) {
        long result = -1;

        db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            result = db.insert(table, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return -1;
        } finally {
            db.endTransaction();
            // Closing after every write means the next helper call reopens the database through
            // getWritableDatabase.
            close(db);
        }

        return result;
    }

    /**
     * Inserts all rows in one transaction rather than one per row; SQLiteDatabase.insert reports a
     * failed row by returning -1, which is not checked here, so the other rows still commit.
     */
    public void insert(String table, ArrayList<ContentValues> values) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(table, null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            close(db);
        }

    }

    /**
     * The where string is used as-is with no bound arguments; a null where deletes nothing, though
     * the transaction is still marked successful.
     */
    public void delete(String table, String where) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            if (where != null) {
                db.delete(table, where, new String[]{});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            close(db);
        }

    }

    /**
     * whereArgs holds column names and whereValues their values. A null whereArgs deletes every
     * row of the table; one column with one value binds the value through "?"; one column with
     * several values, or several columns, goes through createSQL and del_SQL into a raw delete
     * statement.
     */
    public void delete(String table, String[] whereArgs, String[] whereValues) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            if (whereArgs == null) {
                db.delete(table, null, null);
            } else if (whereArgs.length == 1) {
                if (whereValues.length == 1) {
                    db.delete(table, whereArgs[0] + " = ?", whereValues);
                } else {
                    String sql = this.createSQL(whereArgs, whereValues,
                            whereValues.length);
                    sql = this.del_SQL(table, sql);
                    db.execSQL(sql);
                }

            } else {
                String sql = this.createSQL(whereArgs, whereValues, whereArgs.length);
                sql = this.del_SQL(table, sql);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            db.endTransaction();
            close(db);
        }
    }

    /**
     * Builds a where clause from quoted values, doubling single quotes inside each. With one
     * column it repeats that column joined by "or": whereArgs {"zk_id"}, whereValues {"a", "b'c"},
     * size 2 gives " zk_id = 'a' or zk_id = 'b''c'". With several columns it pairs them by index
     * joined by "and": {"room_id", "zk_id"} with {"3", "x"} gives " room_id = '3' and zk_id =
     * 'x'". whereValues must hold at least size entries, and a null value becomes the text 'null'.
     */
    private String createSQL(String[] whereArgs, String[] whereValues, int size) {
        StringBuffer sb = new StringBuffer(" ");
        if (whereArgs.length == 1) {
            for (int i = 0; i < size; i++) {
                sb.append(whereArgs[0] + " = '" + String.valueOf(whereValues[i]).replace("'", "''") + "'");
                if (i < size - 1) {
                    sb.append(" or ");
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                sb.append(whereArgs[i] + " = '" + String.valueOf(whereValues[i]).replace("'", "''") + "'");
                if (i < size - 1) {
                    sb.append(" and ");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Prefixes the clause from createSQL, so " zk_id = 'a'" on table_room gives "delete from
     * table_room where  zk_id = 'a'".
     */
    private String del_SQL(String table, String str_sql) {
        StringBuffer sb = new StringBuffer("delete from " + table + " where "
                + str_sql);
        return sb.toString();
    }

    /**
     * Unlike the write helpers, the database is not closed here so the Cursor remains usable; the
     * caller owns the Cursor and must close it, and gets null if the query threw.
     */
    public Cursor query(String table, String where)
    {
        Cursor cursor = null;

        db = this.getReadableDatabase();
        db.beginTransaction();

        try {
            cursor = db.query(table, null, where, null, null, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return cursor;
    }


    /**
     * Chooses the where clause as the array form of delete does: null whereArgs selects all rows,
     * one column with one value binds through "?", and other shapes use createSQL with no bound
     * arguments; null columns returns every column, and orderby is passed through as the ORDER BY
     * clause.
     */
    public Cursor query(String table, String[] whereArgs, String[] whereValues, String[] columns,
                        String orderby) {
        Cursor cursor = null;

        db = this.getReadableDatabase();
        db.beginTransaction();

        try {
            if (whereArgs == null) {
                cursor = db.query(table, columns, null, null, null, null,
                        orderby);
            } else if (whereArgs.length == 1) {
                if (whereValues.length == 1) {
                    cursor = db.query(table, columns, whereArgs[0] + "= ?",
                            whereValues, null, null, orderby);
                } else {
                    String where = this.createSQL(whereArgs, whereValues,
                            whereValues.length);
                    cursor = db.query(table, columns, where, null, null, null,
                            orderby);
                }
            } else {
                String where = this.createSQL(whereArgs, whereValues, whereArgs.length);
                cursor = db.query(table, columns, where, null, null, null,
                        orderby);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        return cursor;
    }

    /**
     * Shares the where-clause rules of the array delete and query, except the single-value case
     * quotes the value inline with doubled single quotes instead of binding it; a null whereArgs
     * updates every row.
     */
    public void update(String table, ContentValues values, String[] whereArgs, String[] whereValues) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            if (whereArgs == null) {
                db.update(table, values, null, null);
            } else if (whereArgs.length == 1) {
                if (whereValues.length == 1) {
                    db.update(table, values, whereArgs[0] + "='"
                            + String.valueOf(whereValues[0]).replace("'", "''") + "'", null);
                } else {
                    String str_update_sql = createSQL(whereArgs, whereValues,
                            whereValues.length);
                    db.update(table, values, str_update_sql, null);
                }
            } else {
                String str_update_sql = createSQL(whereArgs, whereValues, whereArgs.length);
                db.update(table, values, str_update_sql, null);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            close(db);
        }
    }

    /**
     * Runs one update per list entry, pairing val_update[i] with val_where[i]; lists {5, 6} and
     * {1, 2} set update_feild to 5 where where_feild is 1, then to 6 where it is 2. The values are
     * longs, so they are concatenated without quotes. If val_where is shorter, get throws, the
     * transaction is not marked successful and every earlier update in the batch rolls back.
     */
    public void update(String table, String update_feild, String where_feild,
                       ArrayList<Long> val_update, ArrayList<Long> val_where) {
        db = this.getWritableDatabase();
        db.beginTransaction();
        int index = 0;
        try {
            for (long val : val_update) {
                db.execSQL("update " + table + " set " + update_feild + " = "
                        + val + " where " + where_feild + " = "
                        + val_where.get(index++).longValue() + ";");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            close(db);
        }

    }

    /**
     * Closes the database cached by SQLiteOpenHelper, ignoring any exception.
     */
    public void closeDatabase() {
        try {
            this.close();
        } catch (Exception e) {
        }
    }

    /**
     * Setting the parameter to null changes only this method's copy; the field db keeps its
     * reference. The finally block closes the database again when it was not open on entry or when
     * close threw.
     */
    public void close(SQLiteDatabase db) {
        try {
            if (null != db && db.isOpen()) {
                db.close();
                db = null;
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes 100 rows into table_dev_key with ids 1 to 100, each with the same two fixed values.
     * It calls setTransactionSuccessful, so the caller must have begun a transaction on db and
     * must end it; without one that call throws IllegalStateException.
     */
    public void initKeyInsert(SQLiteDatabase db) throws IOException {
        for (int i = 1; i <= 100; i++) {
            db.execSQL("insert into table_dev_key values (" + i
                    + ", -1, '');");
        }
        db.setTransactionSuccessful();
    }

}
