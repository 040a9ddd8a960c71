/*
 * A lazily created single instance that helps with xUtils DbUtils databases. getDb opens a
 * database with the given directory, name, password and version. When the version rises, getDb
 * migrates each listed entity table: it creates the table if it is absent, drops it if it holds no
 * rows, and otherwise adds a TEXT column for each declared field the table lacks. resolveCarInfo
 * replaces all stored own-car and granted-car rows with those parsed from a server JSON object.
 */
package utils;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseUtil {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance, so no thread can see a half-built object.
     */
    private volatile static DatabaseUtil mDatabaseUtil;

    /**
     * The unsynchronised first check keeps later calls lock-free. The second check inside the lock
     * stops two threads that race past the first check from creating two instances.
     */
    public static DatabaseUtil getInstance() {
        if (mDatabaseUtil == null) {
            synchronized (DatabaseUtil.class) {
                if (mDatabaseUtil == null) {
                    mDatabaseUtil = new DatabaseUtil();
                }
            }
        }
        return mDatabaseUtil;
    }

    /**
     * classNameArray is captured by the listener. Migration runs only inside onUpgrade, and only
     * when oldVersion is below newVersion. Each listed class is then handled in array order, and a
     * failure on one class does not stop the others.
     */
    public DbUtils getDb(Context context, String dbDir, String dbName, String dbPassword, int dbVersion, final Class[] classNameArray) {
        DbUtils db = DbUtils.create(context, dbDir, dbName, dbPassword, dbVersion, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                if (oldVersion < newVersion) {
                    //版本升级执行的操作
                    for (int i = 0; i < classNameArray.length; i++) {
                        Class<?> classOne = classNameArray[i];
                        updateDb(dbUtils, classOne);
                    }
                }
            }
        });
        // Transactions are enabled on every handle returned, including the one used by
        // resolveCarInfo when the caller passes it in.
        db.configAllowTransaction(true);
        return db;
    }

    /**
     * The queries assume the table name is the fully qualified class name with dots replaced by
     * underscores. For example, a.b.CarOwnBean becomes a_b_CarOwnBean.
     */
    private void updateDb(DbUtils dbUtils, Class<?> className) {
        LogUtilsCustoms.e(getClassTag(), className.getName() + ":tableName");

        try {
            // If the table cannot be ensured, this class is skipped and no columns are inspected.
            dbUtils.createTableIfNotExist(className);
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }
        SQLiteDatabase sqlDB = dbUtils.getDatabase();

        //获取数据库表中的列字段信息
        Cursor cursor = sqlDB.rawQuery("select * from " + className.getName().replace(".", "_") + " limit 1 ", null);
        // "limit 1" means the count is only 0 or 1. The single row exists just so the column names
        // can be read.
        LogUtilsCustoms.i(getClassTag(), "cursor.count:" + cursor.getCount());
        try {
            // With no rows there is no data to keep, so the table is dropped instead of being
            // altered column by column.
            if (cursor.getCount() == 0) {
                //空表，删掉
                dbUtils.dropTable(className);
            } else {
                //获取数据库列字段名和实体类中字段名
                Field[] fields = className.getDeclaredFields();
                String[] columnNames = cursor.getColumnNames();
                // Every declared field is compared by exact, case-sensitive name against each
                // column. A field counts as missing only when no column has its name.
                for (int j = 0; j < fields.length; j++) {
                    Field field = fields[j];
                    LogUtilsCustoms.i(getClassTag(), "FieldName:" + field.getName());
                    //判断字段是否在数据库中存在，如果不存在，添加字段。
                    boolean isExistInDb = false;
                    for (int i = 0; i < columnNames.length; i++) {
                        String columnNamesInDb = columnNames[i];
                        LogUtilsCustoms.e(getClassTag(), className.getName() + "-ColumnName:" + columnNamesInDb);
                        if (columnNamesInDb.equals(field.getName())) {
                            isExistInDb = true;
                            break;
                        }
                    }
                    if (!isExistInDb) {
                        LogUtilsCustoms.e(getClassTag(), field.getName() + "--NoExit--");
                        // The new column is always typed TEXT, whatever the field's Java type. For
                        // example, a missing field grant_type gives "alter table a_b_CarOwnBean
                        // add grant_type TEXT".
                        String sqlString = "alter table " + className.getName().replace(".", "_") + " add " + field.getName() + " TEXT";
                        dbUtils.execNonQuery(sqlString);
                        LogUtilsCustoms.e(getClassTag(), sqlString + "alter--AddSecuss");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Closes the cursor on every path, including the early return from the catch block.
            cursor.close();
        }
    }

    /**
     * A null jsonData changes nothing. Otherwise each of the two tables is emptied first and then
     * refilled. If its array is absent, the table is left empty.
     */
    public void resolveCarInfo(DbUtils carDb, JSONObject jsonData) {
        //重新保存车辆数据到数据库（先清空）
        if (jsonData != null) {
            //解析车辆信息
            JSONArray ownCarsJsa = jsonData.optJSONArray("own_cars");
            // A DbException stops only the own-car section, and rows saved before it stay. The
            // grant section below still runs.
            try {
                carDb.deleteAll(CarOwnBean.class);
                if (ownCarsJsa != null) {
                    for (int i = 0; i < ownCarsJsa.length(); i++) {
                        // Entries that are not JSON objects are skipped. Missing keys fall back to
                        // "", 0 or false through the opt getters.
                        JSONObject jobOne = ownCarsJsa.optJSONObject(i);
                        if (jobOne != null) {
                            String remark = jobOne.optString("remark");
                            String car_id = jobOne.optString("car_id");
                            String car_front_pic = jobOne.optString("car_front_pic");
                            int audit_status = jobOne.optInt("audit_status");
                            String car_plate = jobOne.optString("car_plate");
                            boolean is_grant_out = jobOne.optBoolean("is_grant_out");
                            int grant_type = jobOne.optInt("grant_type");
                            long begin_date = jobOne.optLong("begin_date");
                            long end_date;
                            // An empty or missing end_date is stored as 0. For example,
                            // "end_date":"" gives 0, and "end_date":1700 gives 1700.
                            if (jobOne.optString("end_date").isEmpty())
                                end_date = 0;
                            else
                                end_date = jobOne.optLong("end_date");
                            String from_account_id = jobOne.optString("from_account_id");
                            String to_account_name = jobOne.optString("to_account_name");
                            String to_account_id = jobOne.optString("to_account_id");

                            CarOwnBean carOwnBean = new CarOwnBean();
                            carOwnBean.setCar_id(car_id);
                            // Server fields are mapped onto differently named bean fields:
                            // audit_status is stored as car_status and car_plate as car_no.
                            carOwnBean.setCar_status(audit_status);
                            carOwnBean.setCar_front_pic(car_front_pic);
                            carOwnBean.setCar_no(car_plate);
                            carOwnBean.setRemark(remark);
                            carOwnBean.setIs_grant_out(is_grant_out);
                            carOwnBean.setGrant_type(grant_type);
                            carOwnBean.setBegin_date(begin_date);
                            carOwnBean.setEnd_date(end_date);
                            carOwnBean.setFrom_account_id(from_account_id);
                            carOwnBean.setTo_account_id(to_account_id);
                            carOwnBean.setTo_account_name(to_account_name);

                            carDb.save(carOwnBean);
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            //解析授权
            JSONArray grantCarsJsa = jsonData.optJSONArray("grant_in_cars");
            try {
                // Emptied and refilled independently of the own-car table, so a failure above does
                // not keep old grant rows.
                carDb.deleteAll(CarGrantBean.class);
                if (grantCarsJsa != null) {
                    for (int i = 0; i < grantCarsJsa.length(); i++) {
                        JSONObject jobOne = grantCarsJsa.optJSONObject(i);
                        if (jobOne != null) {
                            String remark = jobOne.optString("remark");
                            String car_id = jobOne.optString("car_id");
                            // The grant payload carries its picture under "car_front_icon", unlike
                            // "car_front_pic" in own_cars.
                            String car_front_pic = jobOne.optString("car_front_icon");
                            int audit_status = jobOne.optInt("audit_status");
                            String car_no = jobOne.optString("car_plate");
                            String from_account_id = jobOne.optString("from_account_id");
                            String from_account_name = jobOne.optString("from_account_name");
                            String to_account_id = jobOne.optString("to_account_id");
                            int grant_type = jobOne.optInt("grant_type");
                            long begin_date = jobOne.optLong("begin_date");
                            // There is no empty-string check here. optLong returns 0 for a missing
                            // key or a value it cannot parse as a number.
                            long end_date = jobOne.optLong("end_date");

                            CarGrantBean carGrantBean = new CarGrantBean();
                            carGrantBean.setGrant_type(grant_type);
                            carGrantBean.setTo_account_id(to_account_id);
                            carGrantBean.setRemark(remark);
                            carGrantBean.setCar_id(car_id);
                            carGrantBean.setCar_front_pic(car_front_pic);
                            carGrantBean.setAudit_status(audit_status);
                            carGrantBean.setCar_no(car_no);
                            carGrantBean.setFrom_account_id(from_account_id);
                            carGrantBean.setFrom_account_name(from_account_name);
                            carGrantBean.setBegin_date(begin_date);
                            carGrantBean.setEnd_date(end_date);
                            carDb.save(carGrantBean);
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the simple name of the runtime class, which is used as the log tag.
     */
    private String getClassTag() {
        return getClass().getSimpleName();
    }
}
