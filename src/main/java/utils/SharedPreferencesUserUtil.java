/*
 * Stores the user's session and account values in one SharedPreferences file through a lazily
 * built singleton. The file name comes from the first getInstance call only; later calls return
 * the same instance whatever name they pass. Every setter writes through one shared editor and
 * commits at once, and each getter reads the same key with a fixed default. Token and UserKey pass
 * through EnCodeAndDeCodeUtil before they are stored, and their getters apply those calls in the
 * opposite order on the way out.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint's commit check is turned off because the editor is created once in getInstance and
 * committed later in each setter.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUserUtil {
    private SharedPreferences sp;
    /**
     * Shared by all setters; since each setter commits right after its put, each write is saved on
     * its own.
     */
    private SharedPreferences.Editor editor;
    private static volatile SharedPreferencesUserUtil mSharedPreferencesUserUtil;

    /**
     * context and sdName matter only on the first call.
     */
    public static SharedPreferencesUserUtil getInstance(Context context, String sdName) {
        if (mSharedPreferencesUserUtil == null) {
            synchronized (SharedPreferencesUserUtil.class) {
                if (mSharedPreferencesUserUtil == null) {
                    // Filled in before it is published, so no thread sees it without sp and editor.
                    SharedPreferencesUserUtil instance = new SharedPreferencesUserUtil();
                    instance.sp = context.getSharedPreferences(sdName, Context.MODE_PRIVATE);
                    instance.editor = instance.sp.edit();
                    mSharedPreferencesUserUtil = instance;
                }
            }
        }
        return mSharedPreferencesUserUtil;
    }
    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    //设置登值状态
    public void setLoginState(Boolean LoginState) {
        editor.putBoolean("LoginState", LoginState);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    //获取状态
    public Boolean getLoginState() {
        return sp.getBoolean("LoginState", false);
    }

    //设置唯一标识KEY
    public void setToken(String Token) {
        // An empty token leaves the stored one in place; a null argument throws
        // NullPointerException.
        if (!Token.equals("")) {
            editor.putString("Token", EnCodeAndDeCodeUtil.getInstance().OutOfOrder(Token));
            editor.commit();
        }
    }

    //获取唯一表示
    public String getToken() {
        LogUtilsCustoms.e(getClassTag(), "token::***");
        // Applies the same OutOfOrder call that setToken used to the stored text.
        return EnCodeAndDeCodeUtil.getInstance().OutOfOrder(sp.getString("Token", ""));
    }

    //设置加密KEY
    public void setUserKey(String UserKey) {
        if (!UserKey.equals("")) {
            // Stored as Base64 first and then passed through OutOfOrder; getUserKey applies
            // OutOfOrder and then base64Decode.
            editor.putString("UserKey", EnCodeAndDeCodeUtil.getInstance().OutOfOrder(EnCodeAndDeCodeUtil.getInstance().base64Encode(UserKey)));
            editor.commit();
        }
    }

    //获取加密KEY
    public String getUserKey() {
        LogUtilsCustoms.e(getClassTag(),"UserKey::***");
        return EnCodeAndDeCodeUtil.getInstance().base64Decode(EnCodeAndDeCodeUtil.getInstance().OutOfOrder(sp.getString("UserKey", "")));
    }

    //设置会员ID
    public void setMemberid(String Uid) {
        editor.putString("Uid", Uid);
        editor.commit();
    }

    //获取会员ID
    public String getMemberid() {
        return sp.getString("Uid", "");
    }

    //设置会员名字
    public void setMemberName(String MemberName) {
        editor.putString("MemberName", MemberName);
        editor.commit();
    }

    //获取会员名字
    public String getMemberName() {
        return sp.getString("MemberName", "");
    }

    //设置手机号码
    public void setMobile(String Mobile) {
        editor.putString("Mobile", Mobile);
        editor.commit();
    }

    //获取手机号码
    public String getMobile() {
        return sp.getString("Mobile", "");
    }

    //设置支付宝账号
    public void setAlipayAccount(String AlipayAccount) {
        editor.putString("AlipayAccount", AlipayAccount);
        editor.commit();
    }

    //获取支付宝账号
    public String getAlipayAccount() {
        return sp.getString("AlipayAccount", "");
    }

    //设置头像
    public void setAvatar(String Avatar) {
        editor.putString("Avatar", Avatar);
        editor.commit();
    }

    //获取头像
    public String getAvatar() {
        return sp.getString("Avatar", "");
    }

    //设置审核状态
    public void setAuditStatus(int AuditStatus) {
        editor.putInt("AuditStatus", AuditStatus);
        editor.commit();
    }

    //获取审核状态
    public int getAuditStatus() {
        // Returns 0 when no status was ever saved.
        return sp.getInt("AuditStatus", 0);
    }

    //设置余额
    public void setBalance(float Balance) {
        // Amounts are kept as float, so they have only float precision; an unsaved amount reads as
        // 0.
        editor.putFloat("Balance", Balance);
        editor.commit();
    }

    //获取余额
    public float getBalance() {
        return sp.getFloat("Balance", 0);
    }
    //设置逾期金额
    public void setOverdueMoney(float OverdueMoney) {
        editor.putFloat("OverdueMoney", OverdueMoney);
        editor.commit();
    }

    //获取逾期金额
    public float getOverdueMoney() {
        return sp.getFloat("OverdueMoney", 0);
    }

    //设置可使用
    public void setCanUse(float CanUse) {
        editor.putFloat("CanUse", CanUse);
        editor.commit();
    }

    //获取可使用
    public float getCanUse() {
        return sp.getFloat("CanUse", 0);
    }

    //设置预约栈
    public void setReserveFrozen(float ReserveFrozen) {
        editor.putFloat("ReserveFrozen", ReserveFrozen);
        editor.commit();
    }

    //获取预约栈
    public float getReserveFrozen() {
        return sp.getFloat("ReserveFrozen", 0);
    }

    //设置用户租车状态
    public void setUserDriveState(int UserDriveState) {
        editor.putInt("UserDriveState", UserDriveState);
        editor.commit();
    }

    //获取用户租车状态
    public int getUserDriveState() {
        return sp.getInt("UserDriveState", 0);
    }
    //设置预约ID
    public void setReserveId(String ReserveId) {
        editor.putString("ReserveId", ReserveId);
        editor.commit();
    }
    //获取预约ID
    public String getReserveId() {
        return sp.getString("ReserveId", "");
    }
    //设置当前站点ID
    public void setPointId(String PointId) {
        // Overwrites the whole "PId" list that addPointId builds.
        editor.putString("PId", PointId);
        editor.commit();
    }
    //追加站点ID，以逗号分隔
    public void addPointId(String PointId) {
        // Appends with a comma and no check for repeats: stored "3", then adding "7" gives "3,7",
        // and adding "3" again gives "3,7,3"; with nothing stored the result is just "7".
        String ids=getPointId();
        if(ids.isEmpty()){
            ids=PointId;
        }else {
            ids=ids+","+PointId;
        }
        editor.putString("PId", ids);
        editor.commit();
    }
    //获取当前站点ID
    public String getPointId() {
        return sp.getString("PId", "");
    }

    //设置用户备注
    public void setUserReMark(String UserReMark) {
        editor.putString("UserReMark", UserReMark);
        editor.commit();
    }

    //获取用户备注
    public String getUserReMark() {
        return sp.getString("UserReMark", "");
    }

    //设置用户IdCardNo
    public void setIdCardNo(String IdCardNo) {
        editor.putString("IdCardNo", IdCardNo);
        editor.commit();
    }

    //获取用户IdCardNo
    public String getIdCardNo() {
        return sp.getString("IdCardNo", "");
    }

    //设置最大可提现金额
    public void setMaxWithdrawMoney(float MaxWithdrawMoney) {
        editor.putFloat("MaxWithdrawMoney", MaxWithdrawMoney);
        editor.commit();
    }

    //获取最大可提现金额
    public float getMaxWithdrawMoney() {
        return sp.getFloat("MaxWithdrawMoney", 0);
    }

    //设置租前支付金额
    public void setMinRechargeMoney(float MinRechargeMoney) {
        editor.putFloat("MinRechargeMoney", MinRechargeMoney);
        editor.commit();
    }

    //获取租前支付金额
    public float getMinReserveMoney() {
        // Each getter reads the key its own name gives, so getMinReserveMoney returns what
        // setMinReserveMoney stored even though the declarations are interleaved.
        return sp.getFloat("MinReserveMoney", 0);
    }

    //设置租前支付金额
    public void setMinReserveMoney(float MinReserveMoney) {
        editor.putFloat("MinReserveMoney", MinReserveMoney);
        editor.commit();
    }

    //获取租前支付金额
    public float getMinRechargeMoney() {
        return sp.getFloat("MinRechargeMoney", 0);
    }


    //设置是否需要主动判断与车的距离
    public void setDistantFromTheStationInfieldNeedReport(Boolean needReport) {
        editor.putBoolean("DistantFromTheStationInfieldNeedReport", needReport);
        editor.commit();
    }
    //获取是否需要主动判断与车的距离
    public Boolean isDistantFromTheStationInfieldNeedReport() {
        // Defaults to true, so the check stays on until it is turned off.
        return sp.getBoolean("DistantFromTheStationInfieldNeedReport", true);
    }
}
