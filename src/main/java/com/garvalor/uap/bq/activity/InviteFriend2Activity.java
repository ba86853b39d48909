/*
 * An Android screen where the user builds a list of email addresses, checks them against a server
 * and sends invitations that use up the user's invitation codes. Configuring or restarting the
 * screen requests the codes for the "uid" in the "userInfo" extra; the count is shown, and tapping
 * the detail row opens a screen listing them. Typed addresses are checked, appended to the shared
 * array backing the list, and the list is resized to fit. The complete button sends the addresses
 * for verification, and the reply leads to a confirmation and then the invite request. Server
 * replies reach onHttpReceive, which routes them by status and body shape and posts UI work with
 * runOnUiThread.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.InviteMailListView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.InviteMailListViewAdapter;
import com.garvalor.uap.bq.server.HttpHelper;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriend2Activity extends BaseActivity implements HttpHelper.IHttpResponse {

	/**
	 * Parsed from the "userInfo" intent extra only when it starts with "{"; otherwise stays null.
	 * loadInvitationInfo reads "uid" from it and sendInvite reads "tenantUid".
	 */
	private JSONObject jsonUserInfo;

	private ImageButton backBtn = null;
	private ImageButton addMailBtn = null;
	private RelativeLayout inviteDetailLayout = null;
	private TextView inviteCompleteBtn = null;
	private TextView inviteCodeNum = null;
	private TextView back_btn = null;
	private EditText inviteEmailEdit = null;
	private EditText inviteMessageTextView = null;
	private InviteMailListView list = null;
	private InviteMailListViewAdapter adapter = null;
	private LinearLayout inviteRoot = null;
	// 上下文菜单“删除”项的ID
	private final static int DELETE = 0;

	/**
	 * Set by each verification reply to the number of addresses whose status is not "1", then
	 * compared with the shown code count.
	 */
	private int mailRegistNum = 0;
	/**
	 * List position of the last long-pressed row; the DELETE menu item removes the entry at this
	 * index.
	 */
	private int selectposition = 0;

	/**
	 * Entries of the form {"email", "isregist"} given to the adapter; deletedItem replaces this
	 * reference rather than editing it in place.
	 */
	JSONArray array = new JSONArray();

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.invite2_back_btn:
			case R.id.invite2_back_iamge:
				finish();
				break;
			case R.id.invite2_detiallayout:
				open();
				break;
			case R.id.inviteaddbtn:
				addMail();
				break;
			case R.id.invite2_compeltebtn:
				mailVerificate();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The last codes reply, wrapped under "codes"; null until dataBind first runs, which makes
	 * open do nothing.
	 */
	private JSONObject jsonInvitationCodes;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.invite_friend2_activity);
		initView();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();

		String userInfo = getIntent().getStringExtra("userInfo");
		// Anything not starting with "{" is ignored without parsing, leaving jsonUserInfo null.
		if (userInfo != null && userInfo.startsWith("{")) {
			try {
				jsonUserInfo = new JSONObject(userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		loadInvitationInfo();

	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();

		// Requesting again on restart refreshes the code count after codes are used elsewhere.
		loadInvitationInfo();

	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	private void initView() {
		inviteRoot = (LinearLayout) findViewById(R.id.invite2_root);
		backBtn = (ImageButton) findViewById(R.id.invite2_back_iamge);
		backBtn.setOnClickListener(onClick);

		back_btn = (TextView) findViewById(R.id.invite2_back_btn);
		back_btn.setOnClickListener(onClick);

		inviteCompleteBtn = (TextView) findViewById(R.id.invite2_compeltebtn);
		inviteCompleteBtn.setOnClickListener(onClick);

		inviteDetailLayout = (RelativeLayout) findViewById(R.id.invite2_detiallayout);
		inviteDetailLayout.setOnClickListener(onClick);

		addMailBtn = (ImageButton) findViewById(R.id.inviteaddbtn);
		addMailBtn.setOnClickListener(onClick);

		inviteMessageTextView = (EditText) findViewById(R.id.invitemassage);
		list = (InviteMailListView) findViewById(R.id.maillist);
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo info) {
				menu.setHeaderTitle("列表操作");
				menu.add(0, DELETE, 0, "删除");
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.e("长按", "长按成功");
				// selectposition is read only later, when the user picks the menu item, so setting
				// it after showContextMenu still works.
				list.showContextMenu();
				selectposition = arg2;
				return true;
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The adapter wraps the same array object that addMail appends to, so appends show
				// after notifyDataSetChanged.
				adapter = new InviteMailListViewAdapter(InviteFriend2Activity.this, array);
				list.setAdapter(adapter);
			}
		});
		inviteCodeNum = (TextView) findViewById(R.id.inviteallnum);
		inviteEmailEdit = (EditText) findViewById(R.id.invitemailedit);
		inviteEmailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {

				// Editor actions from the soft keyboard may pass a null event, so only a hardware
				// Enter key adds the address; returning false keeps the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					addMail();
				return false;
			}
		});
	}

	/**
	 * emptyText shows its own dialog on empty input, and a bad address shows another and returns
	 * before anything is added. After a valid append the list height is set to fit its rows,
	 * capped by the screen. Example: rows 600px, other views 900px, screen 1280px: 1500 > 1280, so
	 * height = 1280 - 900 - 100 = 280.
	 */
	private void addMail() {
		if (!emptyText()) {
			JSONObject newUser = new JSONObject();
			try{
				// Only the last line of the field is checked and stored.
				if (isEmail(getMail())) {
					newUser.put("email", getMail());
					newUser.put("isregist", "");
					inviteEmailEdit.setText("");
				} else {
					new AlertDialog.Builder(InviteFriend2Activity.this).setTitle("提示")
							.setMessage("邮箱格式不正确").setPositiveButton("确定", null).show();
					return;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(newUser);
			adapter.setItems(array);
			((InviteMailListViewAdapter) list.getAdapter())
					.notifyDataSetChanged();
			ViewGroup.LayoutParams params = list.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int viewheight = getViewheight();
			int windowheight = AppUtil.getScreenHeight(this);
			if (getListViewheight() + viewheight > windowheight) {
				params.height = windowheight - viewheight - 100;
			} else {
				params.height = getListViewheight();
			}
			list.setLayoutParams(params);
		}
	}

	/**
	 * Rounds to the nearest dip: 300px at density 2.0 gives 150 + 0.5, truncated to 150.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 
	 * @描述:获取inviteRoot的高度
	 * @方法名:getViewheight
	 * @返回值:int
	 */
	private int getViewheight() {
		// Sums each non-list child's measured height plus its top and bottom margins, then adds
		// the status bar. The cast to MarginLayoutParams holds because LinearLayout children use
		// LinearLayout.LayoutParams.
		int viewheight = 0;
		for (int i = 0; i < inviteRoot.getChildCount(); i++) {
			View v = inviteRoot.getChildAt(i);
			if (v instanceof InviteMailListView) {

			} else {
				viewheight = viewheight + v.getMeasuredHeight();
				// 获取控件控件在布局文件中相对于同级控件的margin
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
						.getLayoutParams();

				viewheight = viewheight + lp.topMargin;
				viewheight = viewheight + lp.bottomMargin;
			}
		}
		viewheight = viewheight + getStatusBarHeight();
		return viewheight;
	}

	/**
	 * 
	 * @返回状态栏/通知栏的高度
	 * @方法名:getStatusBarHeight
	 * @返回值:int
	 */
	private int getStatusBarHeight() {
		// Reads the platform's internal status_bar_height resource id by reflection; any failure
		// falls back to the top of the window's visible frame.
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(o);
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			result = frame.top;

		}
		return result;
	}

	/**
	 * Builds each row through the adapter and measures it with unspecified size (spec 0). Example:
	 * 3 rows of 80px with a 2px divider give 240 + 2 * 2 = 244. With no rows the divider term is
	 * negative, but addMail only calls this after an append.
	 */
	private int getListViewheight() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, list);
			listItem.measure(0, 0);
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}
		totalHeight = totalHeight + list.getDividerHeight()
				* (adapter.getCount() - 1);
		return totalHeight;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// deletedItem also reassigns array, so later appends go to the shortened list.
		case DELETE: {
			adapter.setItems(deletedItem(array, selectposition));
			adapter.notifyDataSetChanged();
			Toast.makeText(InviteFriend2Activity.this, "删除成功", Toast.LENGTH_LONG).show();
			break;
		}
		}
		// Returns false whether or not an item was handled.
		return false;
	}

	/*
	 * 删除邮箱地址
	 */
	private JSONArray deletedItem(JSONArray items, int position) {
		// Copies every entry except the one at position; an out-of-range position copies them all.
		JSONArray deletedArray = new JSONArray();
		for (int i = 0; i < items.length(); i++) {

			if (i != position) {
				try {
					JSONObject obj = items.getJSONObject(i);
					deletedArray.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		array = deletedArray;
		return deletedArray;
	}

	/*
	 * 返回邮箱地址
	 */
	private String getMail() {
		String mail = "";
		String mails[] = inviteEmailEdit.getText().toString().split("\n");
		if (mails.length > 0)
			mail = mails[mails.length - 1];
		return mail;
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/*
	 * 检查是否为空
	 */
	public boolean emptyText() {
		if (TextUtils.isEmpty(inviteEmailEdit.getText().toString())) {
			new AlertDialog.Builder(InviteFriend2Activity.this).setTitle("提示信息")
					.setMessage("请输入邀请人").setPositiveButton("确定", null).show();
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 发送邀请请求
	 */
	private void sendInvite() {
		try {
			// The "&&" sequences are stripped from the stored cookies before they are passed to
			// HttpHelper.
			String cookies = AppConfigure.getAppCookies();
			cookies = cookies.replace("&&", "");
			new HttpHelper(cookies);
			JSONObject inviteObj = new JSONObject();
			inviteObj.put("invitationInfo", inviteMessageTextView.getText().toString());
			JSONArray array = new JSONArray();
			for (int i = 0; i < adapter.getCount(); i++) {
				JSONObject obj = (JSONObject) adapter.getItem(i);
				// This edits the adapter's own objects, so the entries keep "address" and
				// "addressName" after sending.
				obj.put("address", obj.getString("email"));
				obj.put("addressName", obj.getString("email"));
				array.put(obj);
			}
			// Payload: {"invitationInfo": message text, "invitees": entries, "orgUid": tenantUid}.
			inviteObj.put("invitees", array);
			inviteObj.put("orgUid", jsonUserInfo.getString("tenantUid"));
			ServerRequestUtil.sendInviteServer(
					AppConfigure.getDefaultUrl(), inviteObj.toString(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 发送邮箱验证
	 */
	private void mailVerificate() {
		// Sends a JSON array of the email strings; with an empty list this is "[]".
		JSONArray mailArray = new JSONArray();
		for (int i = 0; i < adapter.getCount(); i++) {
			JSONObject item = (JSONObject) adapter.getItem(i);
			try {
				mailArray.put(item.getString("email"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ServerRequestUtil.inviteMailVerifyServer(
				AppConfigure.getDefaultUrl(), mailArray.toString(), this);
	}

	@Override
	public void onHttpReceive(int statusCode, final String data, String cookies) {
		// Routing: status 200 with an array is the code list; 200 with an object containing
		// "邀请已发送" is the send confirmation; any other 200 object is the verification map keyed by
		// address; a non-200 object carries an error under "body". Other replies are ignored.
		if (statusCode == 200 && data != null && data.startsWith("[") && data.endsWith("]")) {
			try {
				final JSONObject codes = new JSONObject();
				// Wrapping the array under "codes" gives dataBind and open the object shape they
				// expect.
				codes.put("codes", new JSONArray(data));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dataBind(codes);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (statusCode == 200 && data != null && data.startsWith("{") && data.endsWith("}")) {
			// 邀请发送成功时调用
			if (data.contains("邀请已发送")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast toast = Toast.makeText(
								InviteFriend2Activity.this, "邀请已发送",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				});

			}// 邮箱验证时存在还没有注册或者存在错误邮箱地址时返回
			else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject mailStatusObj;
						// Reset on each reply so repeated verifications don't add up.
						mailRegistNum = 0;
						try {
							mailStatusObj = new JSONObject(data);
							for (int i = 0; i < adapter.getCount(); i++) {
								JSONObject item = (JSONObject) adapter.getItem(i);
								// A missing address key throws, which skips the remaining rows and
								// the notifyDataSetChanged call.
								String mailStatus = mailStatusObj.getString(item.getString("email"));
								if ("1".equals(mailStatus)) {
									item.put("isregist", "已注册");
								} else {
									item.put("isregist", "未注册");
									mailRegistNum++;
								}
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Example: 3 codes shown and 4 unregistered addresses give the shortage
						// dialog; 3 or fewer lead to the confirmation, whose positive button calls
						// sendInvite.
						if (mailRegistNum > Integer.valueOf(inviteCodeNum.getText().toString())) {
							new AlertDialog.Builder(InviteFriend2Activity.this).setTitle("提示信息")
									.setMessage("你的邀请码不够").setPositiveButton("确定", null).show();
						} else {
							new AlertDialog.Builder(InviteFriend2Activity.this).setTitle("提示信息")
									.setMessage("确定发送").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											sendInvite();
										}
									}).setNegativeButton("取消", null).show();
						}
					}
				});

			}
		} else if (data != null && data.startsWith("{") && data.endsWith("}")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JSONObject errorObj;
					try {
						errorObj = new JSONObject(data);
						new AlertDialog.Builder(InviteFriend2Activity.this).setTitle("提示").setMessage(errorObj.getString("body")).setPositiveButton("确定", null).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}

	/*
	 * 后台读取邀请码信息
	 */
	private void loadInvitationInfo() {
		try {
			// Passes null as the second argument and the user's "uid"; the reply is the array
			// branch of onHttpReceive.
			ServerRequestUtil.inviteCodeServerRequest(AppConfigure
					.getDefaultUrl(), null, jsonUserInfo.getString("uid"), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void open() {
		// jsonInvitationCodes is set only once codes arrive in dataBind; until then there is
		// nothing to show.
		if (jsonInvitationCodes == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("codes", jsonInvitationCodes.toString());
		intent.setClass(this, InvateDetialInfoActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Stores the whole wrapped object for open and shows the number of codes; the catch-all also
	 * covers a "status" that is not an int.
	 */
	protected void dataBind(JSONObject data) {
		try {

			this.jsonInvitationCodes = data;

			JSONArray invitationCodes = data.getJSONArray("codes");
			inviteCodeNum.setText(String.valueOf(invitationCodes.length()));
			int regCount = 0;
			for (int i = 0; i < invitationCodes.length(); i++) {
				JSONObject inv = invitationCodes.getJSONObject(i);
				if (inv.getInt("status") == 3)
					regCount++;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
