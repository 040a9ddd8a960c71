/*
 * Runs one multipart POST for a presenter as an AsyncTask and reports the outcome to the presenter
 * through dealJsonObject and to the pool through onPostFinish. onPreExecute checks connectivity
 * and shows the loading dialog. doInBackground packs the plain parameters into a JSON sign field,
 * adds any picture files and sends the request. onPostExecute or onCancelled then hides the dialog
 * and delivers a JSON result, where a null result reaches the pool as code -1.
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
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PostForPresenterUtil extends AsyncTask<Object, Integer, JSONObject> {

	JSONObject js = new JSONObject();
	BPresenter mPresenter;
	String url = "";
	boolean dialogCanCancel = true;
	Object extraStr;
	/**
	 * oid identifies the request in both callbacks, and extraStr goes back to dealJsonObject
	 * unchanged.
	 */
	String oid = "";
	boolean showLoading = false;
	// Set once the no-network result has been reported, so the task sends and reports nothing more.
	boolean reportedOffline = false;

	private PostRequestPoolUtil postRequestPoolUtil;
	private HashMap<String, Object> map;

	private HashMap<String, Object> picsMaps;

	public PostForPresenterUtil(PostRequestPoolUtil postRequestPoolUtil, BPresenter mPresenter, String url,
								HashMap<String, Object> map, boolean canCancel, boolean showLoading, String oid, Object extraStr) {
		super();
		this.postRequestPoolUtil = postRequestPoolUtil;
		// A relative path gets the shared base prefixed, so "user/login" becomes Inf.APP_URL_HEAD
		// + "user/login"; a string starting with http is used as is.
		this.url = url.startsWith("http") ? url : Inf.APP_URL_HEAD + url;
		this.map = map;
		// map must be non-null here. Its picsMaps entry, if present, must be a HashMap from part
		// names to a file path string or a list of paths.
		this.picsMaps = (HashMap<String, Object>) map.get("picsMaps");
		this.mPresenter = mPresenter;
		this.dialogCanCancel = canCancel;
		this.showLoading = showLoading;
		this.oid = oid;
		this.extraStr = extraStr;
	}

	private MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
	private String CHARSET = "utf-8";

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Returning here does not stop the task: doInBackground and onPostExecute still run
		// afterwards, but return at once when the no-network result has been reported.
		if (!PhoneInformationUtil.getInstance().isNetworkAvailable()) {
			// With a null presenter the flag stays false, so the request still goes ahead with no
			// dialog.
			if (mPresenter != null) {
				try {
					mPresenter.dealJsonObject(new JSONObject()
							.put("code", Inf.postWithNetWorkUnAvailable)
							.put("msg", mPresenter.getString(R.string.networkIsUnavailablePleaseCheck))
							, oid, extraStr);
					postRequestPoolUtil.onPostFinish(oid, Inf.postWithNetWorkUnAvailable);
					reportedOffline = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		if (showLoading && mPresenter != null) {
			mPresenter.showLoadingDialog(dialogCanCancel);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mPresenter != null) {
			if (showLoading) {
				mPresenter.dismissLoadingDialog();
			}
			try {
				mPresenter.dealJsonObject(new JSONObject()
						.put("code", Inf.postCancel)
						.put("msg", mPresenter.getString(R.string.postCancel)), oid, extraStr);
				// A cancel reaches the presenter both as a postCancel result and through
				// onNetWorkDisableWhenDoingPost, and the pool receives -1 even when there is no
				// presenter.
				mPresenter.onNetWorkDisableWhenDoingPost();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int cusResultCode = -1;
		postRequestPoolUtil.onPostFinish(oid, cusResultCode);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (reportedOffline) {
			return;
		}
		if (mPresenter != null) {
			if (showLoading) {
				mPresenter.dismissLoadingDialog();
			}
			mPresenter.dealJsonObject(result, oid, extraStr);
		}
		int cusResultCode = -1;
		if (result != null) {
			// The pool gets the response's own code field, or -1 when that field is missing or the
			// result is null.
			cusResultCode = result.optInt("code", -1);
		}
		postRequestPoolUtil.onPostFinish(oid, cusResultCode);

	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		if (reportedOffline) {
			return null;
		}
		LogUtilsCustoms.w(getClassTag(), "mPresenter:" + mPresenter.getClass().getSimpleName());
		JSONObject jsonObject = null;
		MultipartBuilder mpb = new MultipartBuilder()
				.type(MultipartBuilder.FORM);

		LogUtilsCustoms.i(getClassTag(),"url::"+url);
		if (map != null) {
			Set<String> key_set = map.keySet();
			for (Iterator<String> it = key_set.iterator(); it.hasNext(); ) {
				String key = it.next();
				// A null or empty key, or a null value, in map ends the task with a null result
				// before anything is sent.
				if (key == null || key.equals("")) {
					LogUtilsCustoms.i(getClassTag(),key+"key+++null");
					return jsonObject;
				} else if (map.get(key) == null) {
					LogUtilsCustoms.i(getClassTag(),map.get(key)+"++map.get(key)");
					return jsonObject;
				} else {
					LogUtilsCustoms.i(getClassTag(),key+"::"+map.get(key));
					try {//不用添加picsMaps
						if(!key.equals("picsMaps")) {
							// Each value is stored as its toString text, so uid=7 becomes
							// "uid":"7". The picsMaps entry stays out because it is sent as file
							// parts below.
							js.put(key, map.get(key).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			LogUtilsCustoms.i(getClassTag(),"Json::"+js.toString());
			mpb.addFormDataPart("sign", js.toString());
		}

		if (picsMaps != null) {
			Set<String> key_setPics = picsMaps.keySet();
			for (Iterator<String> it = key_setPics.iterator(); it.hasNext(); ) {
				String key = it.next();
				if (key == null || key.equals("")) {
					LogUtilsCustoms.i(getClassTag(),key+"key+++null");
					return jsonObject;
				} else if (picsMaps.get(key) == null) {
					LogUtilsCustoms.i(getClassTag(),picsMaps.get(key)+"++map.get(key)==null");
					return jsonObject;
				} else {
					Object object=((HashMap<String, Object>) map.get("picsMaps")).get(key);
					if (object instanceof String) {//如果是Pic类型的
						LogUtilsCustoms.i(getClassTag(),"SinglePic-" + key + "::" + object.toString());
						// A single path is sent as one part named after its key, with file name
						// key + ".jpg".
						mpb.addFormDataPart(key, key + ".jpg",
								RequestBody.create(MEDIA_TYPE_PNG,
										new File(object.toString())));
					} else if (object instanceof List) {
						List<String> mPicList = (List<String>) object;
						LogUtilsCustoms.i(getClassTag(),"Pic-"+key+"::"+mPicList.size());
						// An empty list still sends its key, as a nested form part holding one
						// empty field.
						if(mPicList.size()==0){
							LogUtilsCustoms.i(getClassTag(),"addNone");
							mpb.addFormDataPart(key, "" ,new MultipartBuilder()
									.type(MultipartBuilder.FORM)
									.addFormDataPart(key, "")
									.build());
						}
						for (String filePath : mPicList) {
							LogUtilsCustoms.i(getClassTag(),key + "::" + filePath);
							// The file name keeps the text from the last slash on, so
							// /sdcard/DCIM/p1.png becomes ygk_/p1.png.jpg.
							mpb.addFormDataPart(key, "ygk_"+ filePath.substring(filePath.lastIndexOf("/")) + ".jpg",
									RequestBody.create(MEDIA_TYPE_PNG, new File(filePath)));
						}

					}
				}
			}
		} else {
			LogUtilsCustoms.e(getClassTag(),"picsMaps==null");
		}

		try {
			// The sign JSON is sent a second time as the URL-encoded query parameter sign; with no
			// plain parameters it is {}.
			url = url + "?sign="+ URLEncoder.encode(js.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody requestBody = mpb.build();
		Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();
		try {
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(Inf.connectTimeOutSeconds, TimeUnit.SECONDS);
			client.setReadTimeout(Inf.connectTimeOutSeconds, TimeUnit.SECONDS);
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				// Only successful responses are parsed. Any other status is logged and gives a
				// null result, as does a body that is not valid JSON.
				String strResult = response.body().string();
				LogUtilsCustoms.i(getClassTag(),url+"-ResultString::" + strResult);
				jsonObject = new JSONObject(strResult);
			} else {
				LogUtilsCustoms.i(getClassTag(),"Error Response:" + response.body().string());
			}
		} catch (SocketTimeoutException e) {
			try {
				jsonObject = new JSONObject()
						.put("code",Inf.postWithNetWorkTimeOut)
						.put("msg",mPresenter.getString(R.string.netwrokConnectTimeoutPleaseCheck));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			try {
				jsonObject = new JSONObject()
						.put("code",Inf.postWithNetWorkTimeOut)
						.put("msg",mPresenter.getString(R.string.connectToServerFail_tryAgainLaterPlease));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return jsonObject;
	}

	private String getClassTag() {
		return this.getClass().getSimpleName();
	}


}
