/*
 * Base business model shared by subclasses. Both constructors take the application singleton and
 * its two preference stores. Network posts go to the PostRequestPoolUtil queue together with the
 * owning presenter. Each of five SQLite databases is opened on first use through DatabaseUtil and
 * then cached in its field. The resolve methods take a server JSON reply and write its values into
 * the user preferences or the car database. resolveReserveInfo also calls back into the presenter
 * and sends a broadcast, so it needs an instance built with a presenter.
 */
package com.evdevex.btc.core;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.bean.AppInfoBean;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.bean.LocationBeanCache;
import com.evdevex.btc.bean.LoginBean;
import com.evdevex.btc.bean.SystemMsgBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DatabaseUtil;
import utils.FileUtil;
import utils.Inf;
import utils.LogUtilsCustoms;
import utils.PostRequestPoolUtil;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;

/**
 * 父类：业务处理器
 * */
public class BModel {

	protected BApp app;
	public SharedPreferencesUtil sp;
	public SharedPreferencesUserUtil spUser;

	/**
	 * Receives the replies of doPost and the stopLBS and getActivity calls. It stays null after
	 * the no-argument constructor, so only instances given a presenter should post or resolve
	 * reservations.
	 */
	protected BPresenter mPresenter;
	/**
	 * Database handles, each null until its getter opens it. Read them through the getters so the
	 * first use opens them.
	 */
	protected DbUtils appVersionInfo;
	protected DbUtils carDb;
	protected DbUtils locationDb;
	protected DbUtils loginUserDb;
	protected DbUtils systemMsgDb;

	/**
	 * Leaves mPresenter null. It suits models that only use the preference stores, databases or
	 * files.
	 */
	public BModel() {
		this.app =BApp.getInstance();
		sp = app.getSharedPreUtil();
		spUser = app.getSharedPreUserUtil();
	}

	public BModel(BPresenter mPresenter) {

		this.app =BApp.getInstance();
		sp = app.getSharedPreUtil();
		spUser = app.getSharedPreUserUtil();
		this.mPresenter = mPresenter;
	}

	/*************************
	 * 网络数据提交
	 *******************************/
	/**
	 * 网络数据提交（需要Token的地址）
	 * */
	public void doPost(String url, HashMap<String, Object> bMap,
			boolean canCancel, boolean showLoading, String oid, Object extraStr) {

		// Queues the request with mode 1, where doPostNormalUrl uses 0. The reply comes back to
		// mPresenter with oid and extraStr, so the presenter can tell requests apart.
		PostRequestPoolUtil.getInstance().addRequest(
				1, mPresenter, url,
				bMap, canCancel, showLoading, oid, extraStr);
	}
	/**
	 * 网络数据提交（普通地址）
	 * */
	public void doPostNormalUrl(String url, HashMap<String, Object> bMap,
								boolean canCancel, boolean showLoading, String oid, Object extraStr) {

		PostRequestPoolUtil.getInstance().addRequest(
				0, mPresenter, url,
				bMap, canCancel, showLoading, oid, extraStr);
	}
	
	public void UpdateAppDownLoad() {

	}
	/**
	 * 刷新Token
	 */
	public void refreshToken(){
		// Hands the token currently held in the user preferences to the pool's refresh call.
		PostRequestPoolUtil.getInstance().refreshToken(app.getSharedPreUserUtil().getToken());
	}
	/*
	 * 获取数据库管理类
	 */
	//如果没有数据库就去创建数据库
	public DbUtils getSQLiteDb(String dbName,String dbPassword,int dbVersion,Class[]classNameArray) {
		// The database name, password, version and bean classes all come from the caller. The
		// application context and the app's getdBCache value are added here.
		return
			DatabaseUtil.getInstance().getDb(app.getApplicationContext(),
					app.getdBCache(), dbName,dbPassword,dbVersion, classNameArray);
	}

	  public DbUtils getLocationDb()
	  {
	    // The first call opens the two-table location database and later calls return the same
	    // handle. The other database getters below follow the same pattern.
	    if (locationDb == null) {
			  Class locationClassArray[] = new Class[2];
			  locationClassArray[0] = LocationBean.class;
			  locationClassArray[1] = LocationBeanCache.class;
	      locationDb = getSQLiteDb("LocationRecordDB.db", Inf.locationDbPassword, Inf.locationDbVersion, locationClassArray);
	    }
	    return locationDb;
	  }
	  
	  public DbUtils getLoginUserDb()
	  {
	    if (loginUserDb == null) {
	      Class[] loginClassArray = new Class[1];
			  loginClassArray[0] = LoginBean.class;
	      // Login records have their own file, password and version from Inf, apart from the other
	      // databases.
	      loginUserDb = getSQLiteDb("comDb.db", Inf.loginUserDbPassword, Inf.loginUserDbVersion, loginClassArray);
	    }
	    return loginUserDb;
	  }

	  public DbUtils getCarDb()
	  {
	    if (this.carDb == null) {
		    Class[] carClassArray = new Class[2];
			  carClassArray[0] = CarOwnBean.class;
			  carClassArray[1] =  CarGrantBean.class;
	      this.carDb = getSQLiteDb("carDb.db", Inf.carDbPassword, Inf.carDbVersion, carClassArray);
	    }
	    return carDb;
	  }

	  public DbUtils getSystemMsgDb()
	  {
	    if (this.systemMsgDb == null) {
		    Class[] systemMsgClassArray = new Class[1];
		    systemMsgClassArray[0] = SystemMsgBean.class;
	      systemMsgDb = getSQLiteDb("systemMsgDb.db", Inf.systemMsgDbPassword, Inf.systemMsgDbVersion, systemMsgClassArray);
	    }
	    return systemMsgDb;
	  }
	  
	  public DbUtils getAppVersionInfo()
	  {
	    if (this.appVersionInfo == null) {
		    Class[] appInfoClassArray = new Class[1];
		    appInfoClassArray[0] = AppInfoBean.class;
	      appVersionInfo = getSQLiteDb("appInfoDb.db",Inf.appVersionInfoDbPassword, Inf.appVersionInfoDbVersion, appInfoClassArray);
	    }
	    return appVersionInfo;
	  }


	/**
	 *
	 * 向文件写入内容，文件不存在则新建文件
	 *
	 * @param 要写入的文件名(携带路径),文件中的内容
	 *            ,是否在文件尾部添加(true为在尾部添加;false为覆盖)
	 * @return 成功/失败
	 */
	public boolean writeTextToFile(String filePath, String content,
			boolean isAppend) {
		// Returns FileUtil's success flag unchanged.
		return FileUtil.getInstance().writeTextToFile(filePath, content, isAppend);
	}

	/**
	 *
	 * 从文件中读取内容，文件不存在则新建空文件
	 *
	 * @param 要读取的文件名(携带路径)
	 *
	 * @return String format_info 获取到的内容
	 */
	public String readTextFromFile(String filePath) {

		// Starts empty, so a missing file, an empty file or a caught exception all give "" rather
		// than null.
		String format_info = "";
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// A new file is created but not read, so this call returns "".
				file.createNewFile();
			} else {
				FileInputStream fin = new FileInputStream(filePath);
				// Sizes the buffer from available(), fills it with one read and decodes the bytes
				// as UTF-8.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				format_info += new String(buffer, "UTF-8");
				fin.close();
			}
		} catch (Exception e) {
			// Exceptions are only printed, so a caller sees "" just as for an empty file.
			e.printStackTrace();
		}
		return format_info;
	}


	public void resolveCarInfo(JSONObject json, String oid) {
		// Stores the car data, then raises two preference flags so the drive record and the
		// location report are refreshed when next checked. oid is not used.
		DatabaseUtil.getInstance().resolveCarInfo(getCarDb(),json);
		sp.setNeedToRefreshDriveRecord(true);
		sp.setNeedReportLocationNow(true);
	}

	public List<?> getLocationAll(Class<?> bean) {
		// Stays null when the query throws, so callers must handle null as well as an empty list.
		List list = null;
		try {
			list = getLocationDb().findAll(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return  list;
	}

	public void deleteAllLocation(Class<?> bean) {
		try {
			getLocationDb().deleteAll(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveAllLocation(List<?> mlist) {
		try {
			// Each element is saved to its own class's table. A DbException is printed and
			// swallowed, so a failed save gives the caller no signal.
			getLocationDb().saveAll(mlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdateLoginUser(LoginBean lb) {
		try {
			getLoginUserDb().saveOrUpdate(lb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户名和密码（返回String[]s={username,password,showpassword}）均为空串为无数据
	 * @return
	 */
	public String[] getLoginNameAndPassword()
	{
		// All three stay "" when no login is stored or the query throws.
		String []account={"","",""};
		try {
			// orderBy with true sorts by updateTime descending, so findFirst gives the most
			// recently updated login.
			LoginBean lb = getLoginUserDb().findFirst(Selector.from(LoginBean.class).orderBy("updateTime", true));

			if(lb!=null)
			{
				account[0] = lb.getUserName();
				account[1] = lb.getPassWord();
				account[2] = lb.getShowPassword();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return account;

	}
	
	public void updateUserPassWord(String password) {
		try {
			LoginBean lb = getLoginUserDb().findFirst(Selector.from(LoginBean.class).orderBy("updateTime", true));

			if (lb != null) {
				lb.setPassWord(password);
				// Stamping the current time keeps this row first in that descending order, so
				// getLoginNameAndPassword returns it next.
				lb.setUpdateTime(System.currentTimeMillis() + "");
				saveOrUpdateLoginUser(lb);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**********************************
	 * 解析后台数据****************************************************************************
	 */
	/**
	 * 解析通用Params
	 * */
	public void resolveParams(JSONObject jsonData, String oid) {
		// A limit is written only when its key is present, so a reply that leaves one out keeps
		// the stored value. Doubles are narrowed to float.
		JSONObject jb = jsonData.optJSONObject("params");
		if (jb != null) {
			if (jb.has("max_withdraw_money")) {

				spUser.setMaxWithdrawMoney((float) jb
						.optDouble("max_withdraw_money"));
			}
			if (jb.has("min_recharge_money")) {

				spUser.setMinRechargeMoney((float) jb
						.optDouble("min_recharge_money"));
			}
			if (jb.has("min_reserve_money")) {

				spUser.setMinReserveMoney((float) jb
						.optDouble("min_reserve_money"));

			}
		}

	}

	/**
	 * 解析通用User
	 * */
	public void resolveUserInfo(JSONObject jsonData, String oid) {
		// Keys missing from member are still written, as optString's "", optInt's 0 or optDouble's
		// NaN cast to float, replacing the stored value.
		JSONObject jb = jsonData.optJSONObject("member");
		if (jb != null) {
			String memberName = jb.optString("member_name");
			String mobile = jb.optString("mobile");
			String avatar = jb.optString("avatar");
			int auditStatus = jb.optInt("audit_status");
			String member_id = jb.optString("member_id");
			float balance = (float) jb.optDouble("balance");
			float useable = (float) jb.optDouble("use");
			float reserveFrozen = (float) jb.optDouble("reserve_frozen");
			String IdCardNo = jb.optString("id_card_no");
			String userReMark = jb.optString("remark");

			spUser.setAuditStatus(auditStatus);
			spUser.setMemberName(memberName);
			spUser.setMobile(mobile);
			spUser.setAvatar(avatar);
			spUser.setBalance(balance);
			spUser.setMemberid(member_id);
			spUser.setCanUse(useable);
			spUser.setReserveFrozen(reserveFrozen);
			spUser.setUserReMark(userReMark);
			spUser.setIdCardNo(IdCardNo);
		}

	}

	/**
	 * 解析预约信息
	 * */
	public void resolveReserveInfo(JSONObject jsonData, String oid) {
		// A reserve object means a reservation is in progress; no object means none.
		JSONObject jb = jsonData.optJSONObject("reserve");
		if (jb != null)// 为预约中
		{
			List<CarOwnBean> listOwnCars = null;
			try {
				listOwnCars =getCarDb().findAll(CarOwnBean.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Without the local car list nothing can be matched. Returning here skips the reserve
			// id, the car updates and the broadcast at the end.
			if(listOwnCars==null)
			{
				LogUtilsCustoms.e(getClassTag(),"listOwnCars==null");
				return;
			}
				String reserveId = jb.optString("reserve_id");
				spUser.setReserveId(reserveId);
				JSONArray jsa = jb.optJSONArray("cars");
				if (jsa != null) {

					for (int i = 0; i < jsa.length(); i++) {
						JSONObject carJson = jsa.optJSONObject(i);
						if (carJson != null) {
							for (CarOwnBean cob : listOwnCars) {
								// Cars are matched by id, and reply cars not stored locally are
								// skipped. For a match, a reply status of 0 stays 0 and a status
								// of 2 becomes 6 before the station names are copied.
								if (cob.getCar_id().equals(
										carJson.optString("carId"))) {
									// 预约中的非0状态在本地状态中偏移4
									cob.setCar_status((carJson
											.optInt("status") == 0) ? 0
											: (4 + carJson.optInt("status")));
									cob.setStationIn(carJson
											.optString("enStationName"));
									cob.setStationOut(carJson
											.optString("exStationName"));

									// 同步至数据库，更加方便其他地方的应用
									try {
										// Each matched car is saved on its own. A failed save is
										// printed and the loop goes on.
										getCarDb().saveOrUpdate(cob);
									} catch (DbException e) {
										e.printStackTrace();
									}

								}
							}
						}
					}
				}

		} else {// 没有预约
				// After login the drive state is reset only when the reply also holds a member
				// object. For any other oid it is reset without that check.
				if(oid.equals("login"))//刚登录
				{
					JSONObject totalJson=jsonData.optJSONObject("member");
					if(totalJson!=null)
					{
						// Only a non-zero state is cleared, so a repeated reply without a
						// reservation does not call stopLBS again.
						if(spUser.getUserDriveState()!=0)
						{
							spUser.setUserDriveState(0);
							mPresenter.stopLBS();
						}
					}
				}
				else
				{

					if (spUser.getUserDriveState() != 0) {
						spUser.setUserDriveState(0);
						mPresenter.stopLBS();
					}
				}

		}
		// Runs after both branches so listeners re-read the drive state. Only the early return
		// above skips it.
		mPresenter.getActivity().sendBroadcast(new Intent().setAction(Inf.actionChangeDriveState));
	}


	public String getClassTag() {
		// Uses the runtime class, so subclasses log under their own name.
		return this.getClass().getSimpleName();

	}
}
