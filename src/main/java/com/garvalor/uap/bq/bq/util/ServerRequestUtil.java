/*
 * Builds and sends HTTP requests for login, user profile, organization, invitation,
 * verification-code, logout and registration endpoints. Results go to the caller's
 * HttpHelper.IHttpResponse callback, not to a return value. Most operations come in pairs. The
 * server form appends a fixed path and a hard-coded "get" or "post" to a base URL the caller
 * passes in. The service form reads the path and the verb from AppConfigure's runtime properties
 * JSON, keyed by a per-service constant, and puts AppConfigure.getDefaultUrl() in front. Each call
 * creates its own HttpHelper and hands it to synchronizeRequest. The class keeps no state; session
 * calls depend on the cookie string held by AppConfigure.
 */
package com.garvalor.uap.bq.bq.util;

import android.util.Log;

import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.util.Date;

import org.json.JSONException;

/**
 * @ClassName: ServerRequestUtil<BR>
 * @Description: http请求工具<BR>
 */

public class ServerRequestUtil {
		// 登录接口_服务器部分
	public static void loginServer(String url,String requestparam,HttpHelper.IHttpResponse resp){
		//在默认url后面加上服务器对应的接口部分路径
		String commonUrl = "/selfservice/bqcmain/userLogin";
		//设定请求的方式
		String commonAction = "post";
		//创建http请求客户端
		HttpHelper httpRequest = new HttpHelper();
		//执行请求操作
		httpRequest.synchronizeRequest(url + commonUrl, requestparam, commonAction, resp);
	}

	/**
	 * Asks the server for the current login state with a GET, sending the stored session cookie so
	 * the server can tell which session is asking.
	 */
	public static void checkUserIsLogined (String url,String requestParam,HttpHelper.IHttpResponse resp) {
		String commonUrl = "/selfservice/user/userLoginState";
		String commonAction = "get";
		// Starts as an empty string, so the request is still sent when no cookie is stored. Most
		// later server forms skip the request entirely in that case.
		String cookies="";
		if(AppConfigure.getAppCookies() != null) {
			// Removes every "&&" from the stored cookie string, so for example "a=1&&b=2" becomes
			// "a=1b=2" before it is given to HttpHelper.
			cookies = AppConfigure.getAppCookies().replace("&&", "");
		}
		//创建带cookie的httpclient
		HttpHelper httpHelp = new HttpHelper(cookies);
		// The URL is the caller's base followed directly by the fixed path; no separator is added,
		// so the base must not end with "/" unless the server accepts a double slash.
		httpHelp.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
	}

	/**
	 * Sends the login request through the configured login service with a plain HttpHelper,
	 * because no session cookie exists yet at this point.
	 */
	public static void loginServiceRequest(String jsonString,HttpHelper.IHttpResponse resp) {
		//创建普通的http客户端
		HttpHelper httpRequest = new HttpHelper();
		// A missing login-service entry or a missing url/action key in the runtime properties
		// throws JSONException. The catch below then prints it, sends nothing and never calls
		// resp.
		try {
			//获取服务的完整URL ： ServiceUrl + MethordUrl
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_LOGIN_SERVICE).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			//发送请求，并获取数据至加载数据的回调函数中
			if(!httpRequest.synchronizeRequest(
									url, 
									jsonString, 
									AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_LOGIN_SERVICE)
										.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION).equals("get")?HttpHelper.HttpMethod.GET:HttpHelper.HttpMethod.POST, 
									resp
							)){
				// Only this method uses the HttpMethod overload that returns a boolean. The action
				// text is mapped so that exactly "get" gives GET and any other value gives POST,
				// and a false result is only logged.
				Log.d("mobile", "error");
			}
		} catch (JSONException e) {

			// Configuration errors end here after a stack trace, with no callback to resp.
			e.printStackTrace();
		}
	}

	//获取基本用户信息接口—服务器部分
	public static void userSimpleInfoServerRequest(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// Appended straight to the caller's base URL.
		String commonUrl = "/selfservice/bqcmain/userLoginInfo";
		String commonAction = "get";
		// Stays null and is never used when no cookie is stored, because the request is made only
		// inside the null check.
		HttpHelper accessor = null;
		//在拿到cookie之后才能执行下一条指令
		String cookie = AppConfigure.getAppCookies();
		// When AppConfigure holds no cookie, the method returns without a request and resp is
		// never called, so callers waiting on the callback get nothing.
		if(cookie != null) {
			cookie = cookie.replace("&&","");
			accessor = new HttpHelper(cookie);
		
			// Sends the caller's requestParam unchanged together with the cleaned cookie.
			accessor.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
		}
	}
	//获取基本用户信息接口—服务部分
	public static void userSimpleServiceRequest(HttpHelper.IHttpResponse resp) {
		// The config lookups below throw JSONException when the user-info service entry is
		// missing; that ends the call after a stack trace.
		try {
			// Configured path appended to the default URL, with nothing after it.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_USER_INFO).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			//拿到请求的方式
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_USER_INFO).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			
			// Both values come from String concatenation and JSONObject.getString, which either
			// returns a string or throws.
			if((url != null) && (action != null)){
				//拿到cookie之后在通过请求拿到用户拿到用户信息
				String cookie = AppConfigure.getAppCookies().replace("&&","");
				HttpHelper accessor = new HttpHelper(cookie);
				// Passes null as the request parameter, so this call carries no caller data; the
				// server identifies the user from the cookie.
				accessor.synchronizeRequest(url, null, action, resp);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	//修改用户信息接口—服务器部分 function's URL = + /id
	public static void modifyUserInfoServer(String url,String requestParam,String tenantUid,HttpHelper.IHttpResponse resp) {
		// The trailing "/" lets the tenant id follow as the last path segment. With base "B" and
		// tenantUid "42" the request goes to "B/pub/user/saveUserInfo/42".
		String commonUrl = "/pub/user/saveUserInfo/";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper accessor = null;
		// Without a stored cookie no request is made and resp is not called.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);
			// Sends the caller's JSON or parameter string as the POST payload for the
			// tenant-specific save.
			accessor.synchronizeRequest(url+commonUrl+tenantUid, requestParam, commonAction, resp);
		}
	}
	//修改基本用户信息接口—服务部分
	public static void modifyUserInfoServiceRequest(String jsonString,String tenantUid,HttpHelper.IHttpResponse resp) {
		try {
			// tenantUid is appended directly to the configured path, so any "/" separator must
			// already end the configured value.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERINFOSAVE).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+tenantUid;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERINFOSAVE).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// The cookie is read before the url/action check here; in userSimpleServiceRequest it
			// is read after.
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			// Sends the caller's jsonString with the verb text exactly as configured.
			if(url != null && action != null){
				HttpHelper accessor = new HttpHelper(cookies);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A missing user-info-save entry stops the call here, with no request sent.
			e.printStackTrace();
		}
	}
	
	//修改用户密码接口—服务器部分 function's URL = + /id
	public static void modifyPassWordServer(String url,String requestParam,String tenantUid,HttpHelper.IHttpResponse resp) {
		// As with saveUserInfo, the tenant id becomes the final path segment after this trailing
		// slash.
		String commonUrl = "/pub/user/changePassword/";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper accessor = null;
		// A null cookie means no request and no callback.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);
			// The password payload in requestParam is posted as given; this method does no
			// checking of it.
			accessor.synchronizeRequest(url+commonUrl+tenantUid, requestParam, commonAction, resp);
		}
	}
	//修改基本用户密码接口—服务部分
	public static void modifyPassWordServiceRequest(String jsonString,String tenantUid,HttpHelper.IHttpResponse resp) {
		try {
			// Uses the password service entry; tenantUid is concatenated with no separator added.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_PASSWORD).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+tenantUid;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_PASSWORD).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// Cleans the cookie the same way as the server forms, by removing every "&&".
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			if(url != null && action != null){
				HttpHelper accessor = new HttpHelper(cookies);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A configuration error ends the call after printing the stack trace.
			e.printStackTrace();
		}
	}
	
	//根据用户编辑获取用户信息接口
	public static void userFullInfoServer(String url,String requestParam,String userFullInfoUrl,HttpHelper.IHttpResponse resp) {
		// userFullInfoUrl is appended after this slash, so it holds the rest of the path, such as
		// an id.
		String commonUrl = "/pub/user/fullUserInfo/";
		String commonAction = "get";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper accessor = null;
		// No request when no cookie is stored.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);
			// GET request; requestParam is handed to HttpHelper alongside the composed URL.
			accessor.synchronizeRequest(url+commonUrl+userFullInfoUrl, requestParam, commonAction, resp);
		}
	}
	//根据用户编辑获取用户信息接口
	public static void userFullInfoServiceRequest(String jsonString,String userFullInfoUrl,HttpHelper.IHttpResponse resp) {
		try {
			// The caller's userFullInfoUrl is appended to the configured user-service path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USER).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+userFullInfoUrl;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USER).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// Cleaned session cookie for the full-info lookup.
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			if(url != null && action != null){
				HttpHelper accessor = new HttpHelper(cookies);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// Missing configuration for the user service ends here without a callback.
			e.printStackTrace();
		}
	}

	//用户头像修改接口—服务器部分
	public static void userLogoImageUpServer(String url,String requestParam,String tenantUid,HttpHelper.IHttpResponse resp) {
		// The tenant id follows this slash as the last path segment of the logo upload.
		String commonUrl = "/pub/user/uploadLogoImage/";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper accessor = null;
		// Skips the upload request entirely when no cookie is stored.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);
			// requestParam carries the upload payload exactly as the caller built it.
			accessor.synchronizeRequest(url+commonUrl+tenantUid, requestParam, commonAction, resp);
		}
	}

	//用户头像修改接口—服务部分
	public static void UselogoImageServiceRequest(String jsonString,String tenantUid,HttpHelper.IHttpResponse resp) {
		try {
			// Reads the user-photo service entry; tenantUid is appended with no separator added.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERPHOTO)
					.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+tenantUid;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERPHOTO)
					.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// The cookie is cleaned before the url/action check.
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			if(url != null && action != null){
				HttpHelper accessor = new HttpHelper(cookies);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A missing user-photo entry stops the call here.
			e.printStackTrace();
		}
	}

	//获取邀请码接口—服务器部分
	public static void inviteCodeServerRequest(String url,String requestParam,String uid,HttpHelper.IHttpResponse resp) {
		// The caller's uid becomes the last path segment of the invitation-code lookup.
		String commonUrl = "/pub/org/invitedCodes/";
		String commonAction = "get";
		HttpHelper accessor = null;
		//在拿到cookie之后才能执行下一条指令
		String cookie = AppConfigure.getAppCookies();
		// No request when no cookie is stored.
		if(cookie != null) {
			cookie = cookie.replace("&&","");
			accessor = new HttpHelper(cookie);

			// GET with the cleaned cookie; requestParam is passed through unchanged.
			accessor.synchronizeRequest(url+commonUrl+uid, requestParam, commonAction, resp);
		}
	}
	//获取邀请码接口—服务部分
	public static void inviteCodeServiceRequest(String jsonString,String inviteCodeUrl,HttpHelper.IHttpResponse resp) {
		try {
			// inviteCodeUrl is appended to the configured invitation-codes path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATIONCODES).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+inviteCodeUrl;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATIONCODES).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			if((url != null) && (action != null)){
				// The cookie is read only after both config values are known.
				String cookie = AppConfigure.getAppCookies().replace("&&","");
				HttpHelper accessor = new HttpHelper(cookie);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A configuration error ends the call with no request.
			e.printStackTrace();
		}
	}
	
	//邮箱邀请验证接口—服务器部分 
	public static void inviteMailVerifyServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// The mail-invitation check posts to this fixed path with no id appended.
		String commonUrl = "/pub/user/userstatus";
		String commonAction = "post";
		HttpHelper httpHelp = null;
		String cookies = AppConfigure.getAppCookies();
		// Without a stored cookie the verification request is not sent.
		if(cookies != null) {
			cookies = cookies.replace("&&","");
			httpHelp = new HttpHelper(cookies);
			//在获取了cookie以后才能执行邮箱验证的接口
			httpHelp.synchronizeRequest(url + commonUrl, requestParam, commonAction, resp);
		}
	}
	//邮箱邮箱验证接口—服务部分
	public static void inviteMailVerifiServiceRequest(String jsonString,HttpHelper.IHttpResponse resp) {
		try {
			// URL taken from the mail-verify service entry; nothing is appended to it.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_MAILVERIFI).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_MAILVERIFI).
							getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// Cleaned cookie for the configured request.
			String cookies = AppConfigure.getAppCookies().replace("&&", "");
			if(url != null && action != null){
				HttpHelper httpHelp = new HttpHelper(cookies);
				httpHelp.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A missing mail-verify entry stops here after a stack trace.
			e.printStackTrace();
		}
		
	}

	//邀请验证接口—服务器部分 
	public static void sendInviteServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// This path ends in "/" and nothing is appended, so the request URL ends with the slash.
		String commonUrl = "/pub/org/inviteMember/";
		String commonAction = "post";
		HttpHelper accessor = null;
		String cookies = AppConfigure.getAppCookies();
		// No invitation request when no cookie is stored.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);

			// Posts requestParam, which carries the invitation details.
			accessor.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
		}
	}

	//邀请验证接口—服务部分
	public static void sendInviteServiceRequest(String jsonString,HttpHelper.IHttpResponse resp) {
		try {
			// Reads the invitation service entry; nothing is appended to the configured path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			if(url!=null && action != null) {
				// The cookie is read only after both config values are known.
				String cookies = AppConfigure.getAppCookies().replace("&&","");
				HttpHelper accessor = new HttpHelper(cookies);
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A configuration error ends the call without a callback.
			e.printStackTrace();
		}
	}
	
	//退群接口—服务器部分 
	public static void exitOrgServer(String url,String requestParam,String exitOrgurl,HttpHelper.IHttpResponse resp) {
		// exitOrgurl is appended after this slash. The exit is sent as a GET even though it
		// changes membership.
		String commonUrl = "/pub/org/exitOrg/";
		String commonAction = "get";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper httpHelp = null;
		// No request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(url+commonUrl+exitOrgurl, requestParam, commonAction, resp);
		}
	}
	//退出请求接口—服务部分	
	public static void exitOrgServiceRequest(String jsonString,String exitOrgurl,HttpHelper.IHttpResponse resp) {
		try {
			// exitOrgurl is appended directly to the configured exit-organization path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_EXITORGANIZATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+exitOrgurl;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_EXITORGANIZATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// Cleaned cookie for the exit request.
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			if(url != null && action != null) {
				HttpHelper httpHelp = new HttpHelper(cookies);
				httpHelp.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A missing exit-organization entry ends the call here.
			e.printStackTrace();
		}
	}

	//获取组织信息接口—服务器部分 
	public static void loadOrgInfoServer(String url,String requestParam,String tenantUid,HttpHelper.IHttpResponse resp) {
		// The tenant id becomes the last segment of the organization lookup path.
		String commonUrl = "/pub/org/fullOrganization/";
		String commonAction = "get";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper accessor = null;
		// No request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			accessor = new HttpHelper(cookies);
			accessor.synchronizeRequest(url+commonUrl+tenantUid, requestParam, commonAction, resp);
		}
	}
	//获取组织信息接口—服务部分	
	public static void loadOrgInfoServiceRequest(String jsonString,String tenantUid,HttpHelper.IHttpResponse resp) {
		try {
			// Note the key spelling ORGINAZATION; it differs from ORGANIZATION_LIST below, and
			// both must exist in the runtime properties.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGINAZATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+tenantUid;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGINAZATION).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			if(url!=null && action!=null) {
				// Removes "&&" inline while building the helper; the result is the same as with
				// the separate variable used elsewhere.
				HttpHelper accessor = new HttpHelper(AppConfigure.getAppCookies().replace("&&",""));
				accessor.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {

		}
	}

	//获取组织信息列表接口—服务器部分 
	public static void loadOrgListServer(String url,String requestParam,String uid,HttpHelper.IHttpResponse resp) {
		// The user id follows this slash to select that user's organizations.
		String commonUrl = "/pub/org/orgsByUserId/";
		String commonAction = "get";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper httpHelp = null;
		// No request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(url+commonUrl+uid, requestParam, commonAction, resp);
		}
	}
	//获取组织信息列表接口—服务部分	
	public static void loadOrgListServiceRequest(String jsonString,String uid,HttpHelper.IHttpResponse resp) {
		try {
			// uid is appended directly to the configured organization-list path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGANIZATION_LIST).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+uid;
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGANIZATION_LIST).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			if(url!=null&&action!=null) {
				// The cookie is read only after both config values are known.
				String cookies = AppConfigure.getAppCookies().replace("&&", "");
				HttpHelper httpHelp = new HttpHelper(cookies);
				httpHelp.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// A configuration error ends the call without a callback.
			e.printStackTrace();
		}
	}

	//组织切换接口—服务器部分 
	public static void switchOrgServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// The target organization is not in the path; it has to travel in requestParam.
		String commonUrl = "/pub/org/switchOrganization/";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper httpHelp = null;
		// No switch request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
		}
	}
	//组织切换接口—服务部分
	public static void switchOrgServiceRequest(String jsonString,HttpHelper.IHttpResponse resp) {
		try {
			// Reads the switch-organization entry; nothing is appended to the configured path.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_SWITCHORGANIZATION).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_SWITCHORGANIZATION).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			// The helper is created before the url/action check; it is used only if the check
			// passes.
			HttpHelper httpHelp = new HttpHelper(cookies);
			if(url!=null&&action!=null) {
				httpHelp.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (JSONException e) {
			// Missing configuration stops here with no callback.
			e.printStackTrace();
		}
	}
	//向手机直接发送验证码接口	—服务器部分			
	public static void sendVerifyCode2PhoneServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// Sent without a cookie, using a plain HttpHelper, so it works before any session exists.
		String commonUrl = "/selfservice/mobile/mobilecheck";
		String commonAction = "post";
		// The plain constructor is used, as in loginServer.
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
	}
	
	//向手机直接发送验证码接口	—服务部分	
	public static void sendVerifiCode2PhoneService(String jsonString,HttpHelper.IHttpResponse resp){
		try {
			// Reads the mobile-verify service entry; no cookie is involved in this request.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_MOBILEVERIFI).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_MOBILEVERIFI).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			HttpHelper httpHelp = new HttpHelper();
			if(url!=null&&action!=null) {
				httpHelp.synchronizeRequest(url, jsonString, action, resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//向邮箱发送验证码接口	—服务器部分			
	public static void sendVerifyCode2Mail(String url,String requestparam,HttpHelper.IHttpResponse resp) {
		// A cookie-free POST, like the phone variant; the mail address is expected inside
		// requestparam.
		String commonUrl = "/selfservice/mobile/emailcheck";
		String commonAction = "post";
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(url+commonUrl, requestparam, commonAction, resp);
	}
	
	
	//向邮箱发送验证码接口	—服务部分	
	public static void sendVerifiCode2MailService(String jsString,HttpHelper.IHttpResponse resp){
		try {
			// The configured entry used here is the forgot-password service, not a separate
			// mail-code key.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICES_FORGOTPASSWORD).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICES_FORGOTPASSWORD).
					getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			HttpHelper httpHelp = new HttpHelper();
			if(url!=null&&action!=null) {
				httpHelp.synchronizeRequest(url, jsString, action, resp);
			}
		} catch (JSONException e) {
			// A missing forgot-password entry ends the call here.
			e.printStackTrace();
		}
	}
	
	//登出接口	—服务器部分		
	public static void LoginOutServer(String url,HttpHelper.IHttpResponse resp) {
		// getCurrentTime() is appended right after this text, giving a URL ending in "?=" followed
		// by the milliseconds value.
		String commonUrl = "/selfservice/bqcmain/userLogout?=";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper httpHelp = null;
		// No logout request when no cookie is stored.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			httpHelp = new HttpHelper(cookies);
			// Sends an empty string as the body; the session is identified by the cookie.
			httpHelp.synchronizeRequest(url+commonUrl+getCurrentTime(), "", commonAction, resp);
		}
	}
	//登出接口	—服务部分		
	public static void LoginOutServerRequest(HttpHelper.IHttpResponse resp) {
		try {

			// The millisecond timestamp is appended to the configured logout path, so calls made
			// in different milliseconds use different URLs.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_LOGOUT_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+getCurrentTime();
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_LOGOUT_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			// The helper is built before the url/action check.
			HttpHelper httpHelp = new HttpHelper(cookies);
			if(url!=null&&action!=null) {
				// Sends an empty body with the configured verb.
				httpHelp.synchronizeRequest(url, "", action, resp);
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Returns Date.getTime() as a decimal string. A Date that is 1500 ms after the epoch gives
	 * "1500".
	 */
	private static String getCurrentTime(){
		Date currentdate = new Date();
		return String.valueOf(currentdate.getTime());
	}
	//注册接口	—服务器部分		
	public static void userRegistServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// Registration posts to this fixed path; the user details travel in requestParam.
		String commonUrl = "/selfservice/bqcmain/userRegister";
		String commonAction = "post";
		String cookies = AppConfigure.getAppCookies();
		HttpHelper httpHelp = null;
		// No registration request when AppConfigure holds no cookie.
		if(cookies!=null){
			httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
		}
	}
	//注册接口	—服务部分		
	public static void userRegistServerRequest(String jsString,HttpHelper.IHttpResponse resp) {
		try {

			// Reads the registration service entry; nothing is appended.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_REGISTE_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_REGISTE_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// The cookie is cleaned and the helper is built before the url/action check.
			String cookies = AppConfigure.getAppCookies().replace("&&","");
			HttpHelper httpHelp = new HttpHelper(cookies);
			if(url!=null&&action!=null) {
				httpHelp.synchronizeRequest(url, jsString, action, resp);
			}
		} catch (Exception e) {

		}
	}
	
	//获取注册验证码	—服务器部分							
	public static void mobileRegistVerifyCodeServer(String url,String requestParam,HttpHelper.IHttpResponse resp) {
		// Cookie-free POST to request a registration check code.
		String commonUrl = "/selfservice/bqcmain/registerCheckCode";
		String commonAction = "post";
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(url+commonUrl, requestParam, commonAction, resp);
	}
	//获取注册验证码	—服务部分	
	public static void mobileRegistVerifyCodeServer(String jsString,HttpHelper.IHttpResponse resp) {
		// Overload with the same name. The two-argument form reads its URL and verb from
		// configuration instead of taking a base URL.
		try {

			// Uses the mobile verify-code entry for registration.
			String url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_REGIST_MOBILE_VERIFYCODE_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
			String action = AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_REGIST_MOBILE_VERIFYCODE_SERVICE).
						getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			// Plain helper with no cookie, matching the server form above.
			HttpHelper httpHelp = new HttpHelper();
			if(url!=null&&action!=null) {
				httpHelp.synchronizeRequest(url, jsString, action, resp);
			}
		} catch (Exception e) { 

		}
	}
	
	//验证验证码是否正确接口	—服务器部分		
	public static void verifyCodeIsRightServer(String defaultUrl, String code,HttpHelper.IHttpResponse resp) {
		// The code is placed both in the query string and in the request parameter.
		String url = "/selfservice/bqcmain/validateCheckCode?checkCode=";
		String action = "get";
		// Unlike most server forms, there is no null check here before the cookie is cleaned.
		String cookies = AppConfigure.getAppCookies().replace("&&","");
		HttpHelper httpHelp = new HttpHelper(cookies);
		// With code "1234" the URL ends ".../validateCheckCode?checkCode=1234" and the request
		// parameter is "checkCode:1234".
		httpHelp.synchronizeRequest(defaultUrl+url+code,"checkCode:"+code, action, resp);
	}
	
	//获取首页公共列表信息接口	—服务器部分	
	public static void firstPageListServer(String defaultUrl,HttpHelper.IHttpResponse resp) {
		// The query parameter is fixed in the path and sent unchanged on every call.
		String url = "/selfservice/bqcmain/mobileall?random=0.6080850688740611";
		String action = "get";
		String cookies = AppConfigure.getAppCookies();
		// No request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			HttpHelper httpHelp = new HttpHelper(cookies);
			// GET with an empty request parameter.
			httpHelp.synchronizeRequest(defaultUrl+url, "", action, resp);
		}
	}
	
	//判断用户ID是否已注册接口—服务器部分					
	public static void isRegistServer(String defaultUrl,String loginName,HttpHelper.IHttpResponse resp) {
		// The login name is placed between slashes as given. Name "alice" yields
		// "/selfservice/bqcmain/existLoginName/alice/".
		String url = "/selfservice/bqcmain/existLoginName/"+loginName+"/";
		String action = "get";
		// No cookie is needed for the existence check.
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(defaultUrl+url, "", action, resp);
	}
	
	//第三方登录—服务器部分							
	public static void thirdLoginServer(String defaultUrl,String requestParams,HttpHelper.IHttpResponse resp) {
		// Third-party login path; cookie-free like the ordinary login.
		String url = "/selfservice/bqcmain/userLogin/thirdParty";
		String action = "post";
		// Plain helper; requestParams carries the third-party credentials as the caller built
		// them.
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(defaultUrl+url, requestParams, action, resp);
	}
	
	//服务器是否有更新接口—服务器部分							
	public static void serverVersionServer(String defaultUrl,String requestParams,HttpHelper.IHttpResponse resp) {
		// Fetches a text resource at the root of the caller's base URL.
		String url = "/version.txt" ;
		String action = "get";
		String cookies = AppConfigure.getAppCookies();
		// The version request is also skipped when no cookie is stored.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			HttpHelper httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(defaultUrl+url, requestParams, action, resp);
		}
	}
	
	//意见反馈接口—服务器部分										
	public static void sendOpinion(String defaultUrl,String requestParams,HttpHelper.IHttpResponse resp) {
		// The feedback text goes in requestParams, posted to this fixed path.
		String url = "/pub/user/userFeedback" ;
		String action = "post";
		String cookies = AppConfigure.getAppCookies();
		// No feedback request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			HttpHelper httpHelp = new HttpHelper(cookies);
			httpHelp.synchronizeRequest(defaultUrl+url, requestParams, action, resp);
		}
	}

	//token获取接口			
	public static void getTokenServer(String defaultUrl,String requestParams,HttpHelper.IHttpResponse resp) {
		// The user id from AppConfigure is placed in the path when the call is made; the trailing
		// "/" ends the URL.
		String url = "/pub/user/messageToken/"+AppConfigure.getUserId()+"/" ;
		String action = "get";
		String cookies = AppConfigure.getAppCookies();
		// No token request without a stored cookie.
		if(cookies!=null){
			cookies = cookies.replace("&&","");
			HttpHelper httpHelp = new HttpHelper(cookies);
			// GET with the caller's requestParams and the cleaned cookie.
			httpHelp.synchronizeRequest(defaultUrl+url, requestParams, action, resp);
		}
	}

}
