/*
 * Hosts a WKFrameWebView inside a Fragment and keeps a set of native header bars in step with the
 * web page. The page URL and an optional "&&"-joined cookie string come from the fragment
 * arguments; cookies are written into CookieManager before the first load. User actions and page
 * events switch between four bars: the main search title bar, an inline search field, a share bar
 * and a story bar. Native-to-page messages go out as javascript: URLs on BqcPhoneBridge, and the
 * page reaches back through openFilterBtn. The host must be a WKFrameWebViewAcivity, whose
 * themeType, toolBar, progressDialog and resetUrl fields are read or written here.
 */
package com.garvalor.uap.bq.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.ext.SatelliteMenu;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.AppUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.DefineInterface;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the web view's event proxy as the JavaScript filter delegate, so page
 * requests to open the filter arrive in openFilterBtn.
 */
public class WKWebviewFragmentPage extends Fragment implements
		DefineInterface.JavaScriptFilterDelegate {

	/**
	 * Set true when the web view is created and in backMainDeskstore, and set false when a dataviz
	 * or story page finishes loading.
	 */
	public boolean ismainpage = false;
	SatelliteMenu menu = null;
	public WKFrameWebView webview;
	/**
	 * Read from the arguments in onCreate; if it stays null, getWebView loads nothing.
	 */
	String url;
	/**
	 * Several cookies joined by "&&"; getWebView splits them before passing them to synCookies.
	 */
	String cookies;
	View rootView;

	/**
	 * The inline search bar, inflated lazily by getViews; null until the first search, and several
	 * methods check that before touching it.
	 */
	private View mView = null;
	private Button userSetBtn = null;
	private Button searchBtn = null;
	private Button shareBtn = null;
	private LinearLayout firstPageTitle = null;

	private TextView titleText = null;
	private TextView storyText = null;
	private TextView shareText = null;
	private RelativeLayout wkRoot = null;
	private RelativeLayout storyRoot = null;
	private RelativeLayout shareRoot = null;

	private Button storyBackBtn = null;
	private Button cancelShareBtn = null;
	private Button defineShareBtn = null;
	private Button storyRefreshBtn = null;
	private Button storyShareBtn = null;
	private Button storyFilter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created, because getArguments() is
		// dereferenced here without a null check.
		if (getArguments().containsKey(
				"page-parameter-url-cookie")) {
			this.cookies = getArguments().getString(
					"page-parameter-url-cookie");
		}

		if (getArguments().containsKey("page-parameter-url")) {
			this.url = getArguments().getString(
					"page-parameter-url");
		}
	}
	
	/**
	 * Picks the action by view id; initView attaches it to the user-settings, share, story back
	 * and story share buttons.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 根据不同ID实现不同的功能
			switch (v.getId()) {
				case R.id.user_set_iamge : 
					openUserSettingActivity();	
					break;
				case R.id.search_imagebtn:
					search();
					break;
				case R.id.share_image_btn:
					// URL type 0 opens the native share bar through restServerShare; any other
					// value goes to normalShare.
					if(AppConfigure.getDefaultUrlType()==0){
						restServerShare();
					}else{
						normalShare();
					}
					break;
				case R.id.story_back_iamge: 
					backMainDeskstore();
					break;
				case R.id.story_refresh_imagebtn:
					refresh();
					break;
				case R.id.story_share_image_btn:
					detailShare();
					break;
				case R.id.btn_cancel_new:
					searchEvent(v);
					break;
				default:break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because a Fragment returns its view and the container adds it
		// itself.
		rootView = inflater.inflate(R.layout.wkwebviewfragment, container,
				false);
		// Must run before setActivityTheme, which uses the web view and the bar views that
		// initView assigns.
		initView();
		setActivityTheme();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	void initView() {
		LinearLayout root = (LinearLayout) rootView.findViewById(R.id.wkframe_root);
		// getWebView also creates the web view on first use and starts loading the URL.
		root.addView(getWebView());
		titleText = (TextView) rootView.findViewById(R.id.webviewtitle);
		titleText.getTextSize();
		storyText = (TextView) rootView.findViewById(R.id.story_webviewtitle);
		shareText = (TextView) rootView.findViewById(R.id.story_share_webviewtitle);
		wkRoot = (RelativeLayout) rootView.findViewById(R.id.searchtitle);
		storyRoot = (RelativeLayout) rootView.findViewById(R.id.storytitle);
		// Alpha 127 out of 255 gives the story bar's background roughly half transparency.
		storyRoot.getBackground().setAlpha(127);
		shareRoot = (RelativeLayout) rootView.findViewById(R.id.story_share);
		firstPageTitle = (LinearLayout) rootView.findViewById(R.id.firstpagetitleloyout);
		userSetBtn = (Button) rootView.findViewById(R.id.user_set_iamge);
		userSetBtn.setOnClickListener(onclick);
		shareBtn = (Button) rootView.findViewById(R.id.share_image_btn);
		shareBtn.setOnClickListener(onclick);
		storyBackBtn = (Button) rootView.findViewById(R.id.story_back_iamge);
		storyBackBtn.setOnClickListener(onclick);
		storyShareBtn = (Button) rootView.findViewById(R.id.story_share_image_btn);
		storyShareBtn.setOnClickListener(onclick);
		storyFilter = (Button) rootView.findViewById(R.id.story_filterbtn);
		storyRefreshBtn = (Button) rootView.findViewById(R.id.story_refresh_imagebtn);
		storyRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		searchBtn = (Button) rootView.findViewById(R.id.search_imagebtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		cancelShareBtn = (Button)rootView.findViewById(R.id.story_shared_cancel_image_btn);
		cancelShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelShare();
			}
		});
		defineShareBtn = (Button)rootView.findViewById(R.id.story_shared_image_btn);
		defineShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defineShare();
			}
		});
	}

	/**
	 * Restores the main title bar, hides the share bar and tells the page the share was dismissed.
	 */
	private void cancelShare() {
		wkRoot.setVisibility(View.VISIBLE);
		shareRoot.setVisibility(View.GONE);
		webview.loadUrl("javascript:BqcPhoneBridge.onCancelShare();");
	}

	/**
	 * Reverses the state that onPageFinished sets for story and dataviz pages, then shows the
	 * host's toolbar again.
	 */
	public void backMainDeskstore() {
		ismainpage= true;
		webview.loadUrl("javascript:BqcPhoneBridge.closeCurrentWindow()");
		wkRoot.setVisibility(View.VISIBLE);
		storyRoot.setVisibility(View.GONE);
		((WKFrameWebViewAcivity)getActivity()).toolBar.setVisibility(View.VISIBLE);
		// If mView is still null, search was never opened, so the title-bar buttons were never
		// hidden.
		if (mView != null) {
			mView.setVisibility(View.GONE);
			userSetBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
		}
	}

	private void refresh() {
		webview.reload();
	}

	private void detailShare() {
		webview.loadUrl("javascript:BqcPhoneBridge.onShare();");
	}
	/**
	 * Tells the page the share finished and then that the pane is cancelled, then swaps the bars
	 * back just as cancelShare does.
	 */
	private void defineShare() {
		webview.loadUrl("javascript:BqcPhoneBridge.onFinishShare();");
		webview.loadUrl("javascript:BqcPhoneBridge.onCancelShare();");
		wkRoot.setVisibility(View.VISIBLE);
		shareRoot.setVisibility(View.GONE);
	}

	private void openUserSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserSettingViewActivity.class);
		startActivity(intent);
		// Replaces the default activity animation with a slide-in from the left.
		getActivity().overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	/**
	 * loadUrl returns nothing, so the pane state is read from AppConfigure.isSharePaneOpend()
	 * after a 200 ms pause. Only when that flag reports closed are the share buttons themed, the
	 * share bar shown and the page asked to open its share pane.
	 */
	public void restServerShare(){
		webview.loadUrl("javascript:isSharePaneOpened()");
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!AppConfigure.isSharePaneOpend()){
			setTheme(cancelShareBtn);
			cancelShareBtn.setTextSize(15);
			setTheme(defineShareBtn);
			wkRoot.setVisibility(View.GONE);
			shareRoot.setVisibility(View.VISIBLE);
			defineShareBtn.setTextSize(15);
			webview.loadUrl("javascript:BqcPhoneBridge.onShare();");
		}
	}

	private void normalShare(){

	}

	/**
	 * themeType 0 sends the page the 'blue' style and any other value sends 'red'. The bar colour
	 * string from AppThemeUtil is parsed by Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot read.
	 */
	public void  setActivityTheme(){
		String theme = AppThemeUtil.getAppTheme();
		if(((WKFrameWebViewAcivity)getActivity()).themeType==0){
			webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('blue')");
		}else{
			webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('red')");
		}

		wkRoot.setBackgroundColor(Color.parseColor(theme));
		shareRoot.setBackgroundColor(Color.parseColor(theme));
		// searchRoot stays null until the first search; getViews themes it through setTheme when
		// it is created.
		if(searchRoot!=null){
			searchRoot.setBackgroundColor(Color.parseColor(theme));
		}
	}

	/**
	 * Uses the entry at index themeType in the theme array; for example, themeType 1 reads element
	 * 1's "theme". If that lookup throws JSONException, the colour falls back to "#63c2c2".
	 */
	private void setTheme(View v) {
		String theme = "#63c2c2";
		try {
			theme = AppConfigure.getThemeArray().getJSONObject(((WKFrameWebViewAcivity)getActivity()).themeType).getString("theme");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		v.setBackgroundColor(Color.parseColor(theme));
	}

	/**
	 * Hides the four title-bar widgets in place of the search field. The first call inflates the
	 * search view and adds it to firstPageTitle; later calls re-show mView and inputEdit, which
	 * searchEvent hid.
	 */
	private void  search(){
		userSetBtn.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		
		if(mView==null){
			firstPageTitle.addView(getViews(), lp);
			firstPageTitle.setVisibility(View.VISIBLE);			
		}else{
			mView.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both are assigned only inside getViews.
	 */
	EditText inputEdit = null;
	LinearLayout searchRoot = null;
	@SuppressWarnings("static-access")
	private View getViews() {
		// The guard makes the inflation and the listener registration happen once per fragment
		// view.
		if(mView==null){
			mView = LayoutInflater.from(getActivity()).inflate(
					R.layout.new_search_title, null);
			inputEdit = (EditText) mView.findViewById(R.id.et_input_new);
			searchRoot = (LinearLayout) mView.findViewById(R.id.search_root);
			setTheme(searchRoot);
			inputEdit.setFocusable(true);
			// Focus is taken from mView and the web view so the EditText can keep focus and
			// receive keystrokes.
			mView.setFocusable(false);
			mView.setFocusableInTouchMode(false);
			webview.setFocusable(false);
			webview.setFocusableInTouchMode(false);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			// Shows the soft keyboard when the field gains focus and hides it when focus is lost.
			inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(getActivity().INPUT_METHOD_SERVICE);
						imm.showSoftInput(inputEdit, 0);
					} else {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(getActivity().INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
					}
				}
			});
			
			// Toggles the soft keyboard after 800 ms, so the view has been added and focused
			// first; the task runs on the Timer's own thread, not the UI thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 800);
					
			inputEdit.addTextChangedListener(new TextWatcher() {
						// Fires on every edit and sends the whole current text, so typing "ab"
						// sends onKeySearch("a") and then onKeySearch("ab").
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// quote the typed text so it stays a string literal in the script
							webview.loadUrl("javascript:BqcPhoneBridge.onKeySearch("
									+ JSONObject.quote(s.toString()) + ")");
						}
				
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {}
						
						@Override
						public void afterTextChanged(Editable s) {}
					});
			
			// Clearing the text fires the TextWatcher with an empty string before searchEvent
			// restores the title bar.
			Button cancle = (Button) mView.findViewById(R.id.btn_cancel_new);
			cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputEdit.setText("");
						searchEvent(v);
					}
				});
		}
		return mView;
	}

	/**
	 * Needs getViews to have run first, because inputEdit is used without a null check. Sending an
	 * empty key search resets the page's results.
	 */
	private void searchEvent(View v) {
		userSetBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		inputEdit.setVisibility(View.GONE);
		if (mView != null) {
			mView.setVisibility(View.GONE);
		}
		webview.loadUrl("javascript:BqcPhoneBridge.onKeySearch(\"\")");
	}

	/**
	 * Creates the web view once and reuses it afterwards; the proxy receives this fragment so page
	 * events can reach openFilterBtn.
	 */
	private WKFrameWebView getWebView() {
		if (webview == null) {
			this.webview = new WKFrameWebView(getActivity());
			WebViewEventProxy wbProxy = new WebViewEventProxy(getActivity());
			wbProxy.setJavaScriptFilterDelegate(this);
			this.webview.initialize(wbProxy, getActivity());
			this.webview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			((WKFrameWebViewAcivity) getActivity()).resetUrl = url;
			ismainpage = true;
			// Cookies are written before loadUrl so the first request carries them. For example,
			// "a=1;&&b=2;" becomes "a=1;" and "b=2;".
			if (this.cookies != null) {
				String[] cookies = this.cookies.split("&&");
				synCookies(this.url, cookies);
			}
			if (url != null) {
				webview.loadUrl(url);
			}
			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 percent the host's progress dialog is dismissed, except on dataviz
					// and story URLs, where it is left showing.
					if (newProgress == 100) {
						if (!view.getUrl().contains("#/app/dataviz") && !view.getUrl().contains("#/app/story"))
							((WKFrameWebViewAcivity)getActivity()).progressDialog.dismiss();
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// Only the exact default URL plus "/#/app/phone" updates the main and share
					// titles; every other page's title goes to the story bar.
					if (view.getUrl().equals(AppConfigure.getDefaultUrl()+"/#/app/phone")) {
						titleText.setText(title);
						shareText.setText(title);
					} else {
						storyText.setText(title);
					}

				}
			});

			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					String showFilterurl = AppConfigure.getDefaultUrl()+"/#/app/dataviz";
					// On each finished page the device type and colour style are sent and
					// WKFramework.js is injected.
					if (AppUtil.isTablet(getActivity())){
						webview.loadUrl("javascript:BqcPhoneBridge.setDeviceType('pad');");    
					}else{
						webview.loadUrl("javascript:BqcPhoneBridge.setDeviceType('phone');"); 
					}
					if(((WKFrameWebViewAcivity)getActivity()).themeType==0){
						webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('blue')");
					}else{
						webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('red')");
					}
					webview.loadLocalJavascript(
							webview, "WKFramework.js");
					// Story and dataviz pages hide the activity toolbar and the search bar, clear
					// the search text, and mark this fragment as no longer on the main page;
					// backMainDeskstore reverses this.
					if (url.contains("#/app/dataviz") || url.contains("#/app/story")) {
						webview.loadUrl("javascript:enableFilterPanel()");
						((WKFrameWebViewAcivity)getActivity()).toolBar.setVisibility(View.GONE);
						ismainpage = false;
						if (mView != null) {
							mView.setVisibility(View.GONE);
						}
						if (inputEdit != null) {
							inputEdit.setText("");
						}
					}
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Defers to the default WebViewClient behaviour, which returns false, so the
					// WebView loads the link itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

		}
		return webview;
	}

	/**
	 * Removes every existing cookie, then sets each piece for url with a domain attribute equal to
	 * the URL's host. Because "domain=" is appended directly, "a=1;" becomes "a=1;domain=host", so
	 * each piece needs a trailing semicolon.
	 */
	public void synCookies(String url, String[] cookies) {
		try {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();

			cookieManager.removeAllCookie();
			cookieManager.removeExpiredCookie();
			// A null or unparseable url throws here after the old cookies are already gone, and
			// the catch ends the method with no cookies set.
			URL u = new URL(url);

			for (String ck : cookies) {
				cookieManager.setCookie(url, ck + "domain=" + u.getHost());
			}
			// Flushes the cookie changes to storage through the legacy CookieSyncManager.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}
	@Override
	public void openFilterBtn(final JSONObject  enableFilterPanelObj) {
		// The views are changed through runOnUiThread so the update runs on the UI thread
		// whichever thread calls the delegate. Only the key's presence matters: the story bar
		// replaces the main bar whether the flag is true or false.
		if(enableFilterPanelObj.has("enableFilterPanel")){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					storyRoot.setVisibility(View.VISIBLE);
					wkRoot.setVisibility(View.GONE);
					try {
						enableFilterPanelObj.getBoolean("enableFilterPanel");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
