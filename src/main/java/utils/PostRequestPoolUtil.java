/*
 * Queues POST requests and runs them one at a time, each as its own background task. An entry is
 * an Object[] of eight values: [0] task kind, [1] presenter, [2] url, [3] parameter map, [4]
 * dialog cancellable, [5] show loading, [6] oid and [7] extra object. addRequest queues an entry
 * and starts it if nothing is running; startRequest runs the head without removing it; the task
 * calls onPostFinish when done, and removeRequestByOid decides from the result code whether to
 * drop the entry, keep it, clear the queue or stop, then starts the next head. isRunning is set
 * while a head entry has a task in flight.
 */
package utils;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BPresenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PostRequestPoolUtil {
    private List<Object[]> postList = new LinkedList<>();
    public boolean isRunning = false;
    private static volatile PostRequestPoolUtil mPostRequestPoolUtil;

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Lazily built shared instance guarded by double-checked locking on a volatile field; the
     * constructor is public, so separate pools can still be made with new.
     */
    public static PostRequestPoolUtil getInstance() {
        if (mPostRequestPoolUtil == null) {
            synchronized (PostRequestPoolUtil.class) {
                if (mPostRequestPoolUtil == null) {
                    mPostRequestPoolUtil = new PostRequestPoolUtil();
                }
            }
        }
        return mPostRequestPoolUtil;
    }

    public PostRequestPoolUtil() {
    }

    public void addRequest(Object... parm) {
        LogUtilsCustoms.e(getClassTag(), postList.size() + ("PostRequestPoolUtil--addRequest:" + parm[6].toString()));
        // An oid ending in Inf.toTop goes to the front so it runs next; a task already in flight
        // is later found by its oid, not by its position.
        if (parm[6].toString().endsWith(Inf.toTop)) {
            this.postList.add(0, parm);
        } else {
            this.postList.add(parm);
        }
        if (!isRunning) {
            this.startRequest();
        } else {
            LogUtilsCustoms.e(getClassTag(), postList.size() + ("warnToStartRequest--butRunning"));
        }
    }


    public void startRequest() {
        if (this.postList.size() == 0) {
            isRunning = false;
            LogUtilsCustoms.e(getClassTag(), "startRequest--butNoList");
            return;
        }
        if (isRunning) {
            LogUtilsCustoms.e(getClassTag(), postList.size() + ("startRequest--butRunning"));
            return;
        } else {
            isRunning = true;
        }
        LogUtilsCustoms.e(getClassTag(), postList.size() + ("PostRequestPoolUtil--startRequest:" + this.postList.get(0)[6].toString()));
        // When offline, the head stays queued and isRunning is cleared, so it is tried again on
        // the next addRequest or startRequest call.
        if (!PhoneInformationUtil.getInstance().isNetworkAvailable()) {
            BPresenter bPresenter = (BPresenter) this.postList.get(0)[1];
            if (null != bPresenter) {
                bPresenter.tt(bPresenter.getString(R.string.networkIsUnavailablePleaseCheck));
                bPresenter.onNetWorkDisableWhenDoingPost();
            }
            isRunning = false;
        } else {
            this.execute(this.postList.get(0));
        }
    }

    private void execute(Object[] objects) {
        // Kind 0 runs PostNormalUrlForPresenterUtil and kind 1 runs PostForPresenterUtil with the
        // same arguments; any other kind starts no task and isRunning stays true.
        switch ((Integer) objects[0]) {
            case 0:
                new PostNormalUrlForPresenterUtil(
                        this,
                        (BPresenter) objects[1],
                        objects[2] + "",
                        ((HashMap<String, Object>) objects[3]),
                        ((boolean) objects[4]),
                        (boolean) objects[5],
                        objects[6] + "",
                        objects[7]).execute();
                break;
            case 1:
                new PostForPresenterUtil(
                        this,
                        (BPresenter) objects[1],
                        objects[2] + "",
                        ((HashMap<String, Object>) objects[3]),
                        ((boolean) objects[4]),
                        (boolean) objects[5],
                        objects[6] + "",
                        objects[7]).execute();
                break;
            default:
                break;
        }
    }

    public void removeRequestByOid(String oid, int code) {
        LogUtilsCustoms.e(getClassTag(), postList.size() + ("PostRequestPoolUtil--PreRemoveRequest(" + oid));
        // For tokenInvalid the entry is kept and the head is sent again at once; for
        // tokenInCorrect it is kept and the queue waits for the next startRequest.
        if (code == Inf.tokenInvalid) {
            isRunning = false;
            startRequest();
            return;
        } else if (code == Inf.tokenInCorrect) {
            isRunning = false;
            return;
        } else if ((code == Inf.postWithNetWorkTimeOut)) {
            // these requests are dropped after a timeout, all others stay queued and are retried
            switch (oid) {
                case "invoiceBillDeliveryAlipay":
                case "getPayInfoByAliPay":
                case "feedBack":
                case "withdraw":
                case "pointReport":
                case "logOut":
                    break;
                default:
                    isRunning = false;
                    startRequest();
                    return;
            }
        }
        // A front-queued login that ends with any code other than 0 or Inf.loginWrongPassword
        // empties the whole queue and stops it.
        if (oid.equals("login" + Inf.toTop) && code != 0 && code != Inf.loginWrongPassword) {
            removeAllRequest();
            LogUtilsCustoms.e(getClassTag(), postList.size() + ("removeAllRequest"));
            isRunning = false;
            return;
        }
        // Only the first entry with a matching oid is removed; the break right after the removal
        // ends the loop before the iterator would see the changed list.
        for (Object[] objects : this.postList) {
            String objOid = objects[6].toString();
            if (objOid.equals(oid)) {
                LogUtilsCustoms.e(getClassTag(), postList.size() + ("PostRequestPoolUtil--removeRequest:" + objOid));
                this.postList.remove(objects);
                LogUtilsCustoms.e(getClassTag(), postList.size() + ("PostRequestPoolUtil--removed"));
                break;
            }
        }
        isRunning = false;
        // A wrong-password result for a front-queued validCode removes that entry but leaves the
        // queue paused.
        if (code == Inf.loginWrongPassword && oid.equals("validCode" + Inf.toTop)) return;
        startRequest();
    }

    public void removeAllRequest() {
        // isRunning is left as it is.
        postList.clear();
    }

    public void refreshToken(String token) {
        // Writes the token into each queued parameter map, including a head entry kept after
        // tokenInvalid, so its next send carries the new value.
        if (postList.size() != 0) {
            HashMap<String, Object> hm;
            for (Object[] os : postList) {
                hm = ((HashMap) os[3]);
                hm.put("token", token);
            }
        }
    }

    public void onPostFinish(String oid, int cusResultCode) {
        LogUtilsCustoms.e(getClassTag(), "doPostRemove");
        removeRequestByOid(oid, cusResultCode);
    }
}
