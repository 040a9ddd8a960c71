/*
 * Sends one queued request as a multipart form POST on a background thread, passes the parsed JSON
 * reply to a presenter, and then reports the finish to the pool so the next request can start.
 * onPreExecute checks the network first: when offline with a presenter set, it reports a
 * network-unavailable code to both the presenter and the pool and sets reportedOffline, which
 * makes doInBackground and onPostExecute do nothing more. doInBackground turns map into text
 * fields and map's "picsMaps" entry into file parts, posts with OkHttp, and returns the parsed
 * reply or null. onPostExecute or onCancelled dismisses the loading dialog, delivers the result,
 * and hands the pool a result code.
 */
package utils;

import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BPresenter;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNormalUrlForPresenterUtil extends AsyncTask<Object, Integer, JSONObject> {
    BPresenter mPresenter;
    /**
     * Request id the pool uses to find and remove this entry; it is handed back unchanged to
     * dealJsonObject and onPostFinish.
     */
    String oid = "";
    String url = "";
    boolean dialogCanCancel = true;
    boolean showLoading = false;
    private PostRequestPoolUtil postRequestPoolUtil;
    private MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private String CHARSET = "utf-8";
    private HashMap<String, Object> map;
    /**
     * Taken from map's "picsMaps" entry; each value is a file path String or a List of paths, sent
     * as file parts rather than as a text field.
     */
    private HashMap<String, Object> picsMaps;
    /**
     * Passed through untouched to every dealJsonObject call.
     */
    Object extraStr;
    // Set once the no-network result has been reported, so the task sends and reports nothing more.
    boolean reportedOffline = false;

    /**
     * map must not be null here, since its "picsMaps" entry is read at once; a missing entry
     * leaves picsMaps null and no files are sent.
     */
    public PostNormalUrlForPresenterUtil(PostRequestPoolUtil postRequestPoolUtil, BPresenter mPresenter, String url, HashMap<String, Object> map, boolean canCancel, boolean showLoading, String oid, Object extraStr) {
        this.postRequestPoolUtil = postRequestPoolUtil;
        this.url = url;
        this.map = map;
        this.picsMaps = (HashMap<String, Object>) map.get("picsMaps");
        this.mPresenter = mPresenter;
        this.dialogCanCancel = canCancel;
        this.showLoading = showLoading;
        this.oid = oid;
        this.extraStr = extraStr;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!PhoneInformationUtil.getInstance().isNetworkAvailable()) {
            if (null != mPresenter) {
                try {
                    // The presenter gets a built reply whose code is
                    // Inf.postWithNetWorkUnAvailable, and the pool gets the same code so it can
                    // decide whether to keep the entry.
                    mPresenter.dealJsonObject(new JSONObject().put("code", Inf.postWithNetWorkUnAvailable).put("msg", mPresenter.getString(R.string.networkIsUnavailablePleaseCheck)), oid, extraStr);
                    postRequestPoolUtil.onPostFinish(oid, Inf.postWithNetWorkUnAvailable);
                    reportedOffline = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (showLoading) {
            mPresenter.showLoadingDialog(dialogCanCancel);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task still ends its pool entry: the presenter receives a null result and the
        // pool gets -1 so the queue can move on.
        if (null != mPresenter) {
            if (showLoading) {
                mPresenter.dismissLoadingDialog();
            }
            mPresenter.dealJsonObject(null, oid, extraStr);
        }
        int cusResultCode = -1;
        postRequestPoolUtil.onPostFinish(oid, cusResultCode);

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Stops a second dealJsonObject and a second onPostFinish for the same oid after the
        // offline result was already sent in onPreExecute.
        if (reportedOffline) {
            return;
        }
        if (null != mPresenter) {
            if (showLoading) {
                mPresenter.dismissLoadingDialog();
            }
            mPresenter.dealJsonObject(result, oid, extraStr);
        }
        // The pool gets the reply's integer "code", or -1 when there is no reply or no such field;
        // a reply of {"code":0} yields 0.
        int cusResultCode = -1;
        if (result != null) {
            cusResultCode = result.optInt("code", -1);
        }
        postRequestPoolUtil.onPostFinish(oid, cusResultCode);

    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        if (reportedOffline) {
            return null;
        }
        JSONObject jsonObject = null;
        MultipartBuilder mpb = new MultipartBuilder().type(MultipartBuilder.FORM);
        LogUtilsCustoms.i(getClassTag(), "url::" + url);
        // Any null or empty key, or any null value, ends the task before anything is sent: the
        // null result reaches onPostExecute and the pool gets -1.
        if (map != null) {
            Set<String> key_set = map.keySet();
            for (String key : key_set) {
                if (null == key || key.equals("")) {
                    LogUtilsCustoms.i(getClassTag(), key + "key+++null");
                    return jsonObject;
                }
                if (null == map.get(key)) {
                    LogUtilsCustoms.i(getClassTag(), map.get(key) + "++map.get(key)");
                    return jsonObject;
                }
                LogUtilsCustoms.i(getClassTag(), key + "::" + map.get(key));
                // The "picsMaps" entry is skipped here because its files are added as separate
                // parts below.
                if (!key.equals("picsMaps")) {
                    mpb.addFormDataPart(key, map.get(key).toString());
                }
            }
        }
        if (null != picsMaps) {
            Set<String> key_setPics = picsMaps.keySet();
            for (String key : key_setPics) {
                if (null == key || key.equals("")) {
                    LogUtilsCustoms.i(getClassTag(), key + "key+++null");
                    return jsonObject;
                }
                if (null == picsMaps.get(key)) {
                    LogUtilsCustoms.i(getClassTag(), picsMaps.get(key) + "++map.get(key)==null");
                    return jsonObject;
                }
                Object object = picsMaps.get(key);
                // A single path becomes one part named by the key, with file name key plus ".jpg";
                // values that are neither String nor List are not sent.
                if (object instanceof String) {
                    LogUtilsCustoms.i(getClassTag(), "SinglePic-" + key + "::" + object.toString());
                    mpb.addFormDataPart(key, key + ".jpg", RequestBody.create(MEDIA_TYPE_PNG, new File(object.toString())));
                } else if (object instanceof List) {
                    List<String> mPicList = (List<String>) object;
                    LogUtilsCustoms.i(getClassTag(), "Pic-" + key + "::" + mPicList.size());
                    // An empty list still sends the key, as a part with an empty file name whose
                    // body is a nested form holding one empty field.
                    if (mPicList.size() == 0) {
                        LogUtilsCustoms.i(getClassTag(), "addNone");
                        mpb.addFormDataPart(key, "", new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart(key, "").build());
                    } else {
                        for (String filePath : mPicList) {
                            LogUtilsCustoms.i(getClassTag(), key + "::" + filePath);
                            // The file name keeps the path from its last slash on, so
                            // "/sdcard/a.png" becomes "ygk_/a.png.jpg"; every file in the list
                            // uses the same key as its part name.
                            mpb.addFormDataPart(key, "ygk_" + filePath.substring(filePath.lastIndexOf("/")) + ".jpg", RequestBody.create(MEDIA_TYPE_PNG, new File(filePath)));
                        }
                    }
                }
            }
        } else {
            LogUtilsCustoms.e(getClassTag(), "picsMaps==null");
        }
        RequestBody requestBody = mpb.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        try {
            // A new client is made for each request, with connect and read timeouts both set to
            // Inf.connectTimeOutSeconds.
            OkHttpClient client = new OkHttpClient();
            {
                client.setConnectTimeout(Inf.connectTimeOutSeconds, TimeUnit.SECONDS);
                client.setReadTimeout(Inf.connectTimeOutSeconds, TimeUnit.SECONDS);
            }
            Response response = client.newCall(request).execute();
            // A non-2xx status leaves jsonObject null; the error body is only logged.
            if (response.isSuccessful()) {
                String strResult = response.body().string();
                LogUtilsCustoms.i(getClassTag(), url + "-ResultString::" + strResult);
                jsonObject = new JSONObject(strResult);
            } else {
                LogUtilsCustoms.i(getClassTag(), "Error Response:" + response.body().string());
            }
        } catch (SocketTimeoutException e) {
            mPresenter.tt(mPresenter.getString(R.string.netwrokConnectTimeoutPleaseCheck));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            mPresenter.tt(mPresenter.getString(R.string.connectToServerFail_tryAgainLaterPlease));
        }
        return jsonObject;
    }

    public String getClassTag() {
        return "PostNormalUrlForPresenterUtil";
    }

}
