/*
 * A static HTTP helper that holds one shared Volley RequestQueue and the service URL constants.
 * get and post send JSON object requests and turn the JSON reply into a ResponseBase subclass
 * chosen by the caller. That object is created through its public no-argument constructor and
 * filled by parse. isResultOK then picks onReturnSuccess or onReturnError. Transport failures call
 * onReturnError with code 0 and a fixed message. The queue is created lazily, by init or by the
 * first request, from the Context passed in.
 */
package com.ralnevio.richread.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class VolleyHttp {

    protected static final String TAG = "VolleyHttp";

    /**
     * The base for the URL constants below; each one appends a path to it.
     */
    private static final String MAIN_URL = "http://service.example";


    /** 升级地址 */
    public static final String AD_UPGRADE_URL = "http://store.example/v1/update/";
    
    /** 通知地址 */
    public static final String AD_NOTICE_URL = MAIN_URL + "/get_notice";
    
    /** 请求积分地址 */
    public static final String AD_REQUEST_URL = MAIN_URL + "/credits";
    public static final String AD_COLLECT_URL = MAIN_URL + "/collect";
    public static final String AD_UNLOCK_URL = MAIN_URL + "/unlock";
    /** 用户账户信息地址 */
    public static final String AD_ACCOUNT_URL = MAIN_URL + "/get_user";
    /** 用户账户明细地址 */
    public static final String AD_PAY_HISTORY_URL = MAIN_URL + "/extract_records";
    /** 用户账户提现地址 */
    public static final String AD_PAY_URL = MAIN_URL + "/extract";
    /**
     * Resolves to the same path as AD_NOTICE_URL.
     */
    public static final String AD_MISSION_COMPLETED_URL = MAIN_URL + "/get_notice";
    /** 获取关于详情页Url */
    public static final String ABOUT_URL = MAIN_URL + "/about";
    /** 获取意见反馈页Url */
    public static final String AD_SUGGESTION_URL = MAIN_URL + "/opinion";
    /** 获取异常统计页Url */
    public static final String AD_EXCEPTION_URL = MAIN_URL + "/errlog/report";
    /** 获取问卷调查Url */
    public static final String QUESTIONS_URL = MAIN_URL + "/questionnaire";
    public static final String AD_ZHIMASHOP_URL = MAIN_URL + "/duiba/redirect";
    /** 获取积分和商品的个数Url */
    public static final String AD_ZHIMASHOP_INFO_URL = MAIN_URL + "/market/info";
    /** 红包任务新手教程 */
    public static final String REDBAG_MISSION_COMPLETED_URL = MAIN_URL + "/novice";
    /** 获取当天收入 */
    public static final String AD_INCOME_URL = MAIN_URL + "/get_count";
    /** 获取当天收入 */
    public static final String INCOME_USER_URL = MAIN_URL + "/user/today";
    public static final String FRIENDS_INDEX_URL = MAIN_URL + "/user/zhima";
    /** 增加好友邀请码或获取所有好友信誉值 */
    public static final String FRIENDS_ZHIMA_NUM_URL = MAIN_URL + "/user/friend";
    /** 获取DIY图列表Url */
    public static final String IMAGE_REQUEST_URL = MAIN_URL + "/images/";
    /** 获取自定义主题Url */
    public static final String CATE_SYNC_URL = MAIN_URL + "/user_select_cate/";
    /** 根据主题ID查询图片Url */
    public static final String CATE_REQUEST_URL = MAIN_URL + "/image_cate/";
    /** 获取我的明细Url */
    public static final String AD_DETAIL_HISTORY_URL = MAIN_URL + "/user/tasklist";
    /** 获取新的收益首页URL */
    public static final String AD_NEW_INDEX_URL = MAIN_URL + "/user/index";




    private static final String PARAMS_CATE_ID = "cate_id";

    /**
     * Created on first need and then reused by every request.
     */
    private static RequestQueue mRequestQueue;
	/**
	 * Five seconds. Only get uses it, as the initial timeout of its retry policy.
	 */
	private static final int SOCKET_TIMEOUT = 1000 * 5;



	/**
	 * 初始化Http工具
	 */
	public static void init(Context context) {
		// Repeated calls keep the first queue, so only the first Context passed is used to create
		// it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * get请求
	 * 
	 * @param context 上下文
	 */
	public static <T extends ResponseBase> void get(Context context, String url,
                                                    final Class<T> clazz, final VolleyResponseListener<T> listener) {
		// A GET with no request body; the reply must be a JSON object.
		JsonObjectRequest jsonreq = new JsonObjectRequest(
				Request.Method.GET, 
				url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// clazz needs a public no-argument constructor. Otherwise
							// NoSuchMethodException is caught below, only its stack trace is
							// printed, and no callback fires.
							Constructor<?> constructor = clazz.getConstructor();
							T result = (T) constructor.newInstance();
							result.parse(response);
							// A result that fails isResultOK is reported with its own error code
							// and error text.
							if(result.isResultOK()) {
								if (listener != null) {
									listener.onReturnSuccess(result);
								}
							} else {
								if(listener != null) {
									listener.onReturnError(result.getErrorCode(), result.getErrorInfo());
								}
							}

						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}, 
                new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// Every Volley error, such as a timeout, no connection or an HTTP
							// error status, reaches the listener as code 0 with one fixed message.
							listener.onReturnError(0, "网络有些问题");
						}
					}
				});
		
		// Lets get work even when init was never called.
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}

		// First attempt times out after 5000 ms. For the one retry, Volley raises the timeout by
		// 5000 × 1.0, to 10000 ms.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
		jsonreq.setRetryPolicy(retryPolicy);
		mRequestQueue.add(jsonreq);
	}

	/**
	 * post请求
	 * 
	 * @param context 上下文
	 */
	public static <T extends ResponseBase> void post(Context context, String url,
                                                     final JSONObject jsonObj, final Class<T> clazz, final VolleyResponseListener<T> listener) {
		// jsonObj is sent as the JSON body; a null jsonObj sends no body.
		JsonObjectRequest jsonreq = new JsonObjectRequest(
				Request.Method.POST, 
				url,
				jsonObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Unlike get, a null clazz or listener discards the reply before any
						// parsing.
						if (clazz == null || listener == null) {
							return;
						}
						System.out.println("response: " + response);
						try {

							Constructor<?> constructor = clazz.getConstructor();
							T result = (T) constructor.newInstance();
							System.out.println("result: " + result);

                            result.parse(response);
                            System.out.println("result.isResultOK(): " + result.isResultOK());
							if(result.isResultOK()) {
								if (listener != null) {
                                    listener.onReturnSuccess(result);
                                }
							} else {
								if(listener != null) {
									listener.onReturnError(result.getErrorCode(), result.getErrorInfo());
								}
							}

						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}, 
                new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onReturnError(0, "网络有些问题");
						}
					}
				}) {
			@Override
		    public String getBodyContentType() {
		        return super.getBodyContentType();
		    }
		};

		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		// No retry policy is set here, so Volley's default timeout and retry count apply to posts.
		mRequestQueue.add(jsonreq);
	}
}
