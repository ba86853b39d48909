/*
 * Lists the codes that the caller passes as a JSON string in the "codes" intent extra; that
 * object's "codes" array feeds an InviteListViewAdapter. dataBind parses the extra and then calls
 * initView. initView wires two close controls and adds a code-built InviteListView, registered for
 * a context menu, to the detial_root layout. Parse failures are swallowed and leave the adapter
 * null.
 */
package com.garvalor.uap.bq.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.control.InviteListView;
import com.garvalor.uap.bq.control.InviteListViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class InvateDetialInfoActivity extends BaseActivity {
	private ImageButton back_image  = null;
	private InviteListView list = null;
	private InviteListViewAdapter adapter = null;
	private TextView back_btn = null;
	
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.detial_information_activity);
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void dataBind() {
		super.dataBind();
		try{
			String jsonString = getIntent().getStringExtra("codes");
			// Only text framed in braces is parsed. A missing extra, other text or a JSON error
			// leaves adapter null, and the list is then given a null adapter.
			if(jsonString != null && jsonString.startsWith("{")&&jsonString.endsWith("}")){
				JSONObject codes = new JSONObject(jsonString);
				if(codes != null)
					adapter = new InviteListViewAdapter(this,codes.getJSONArray("codes"));
			}
		}catch(JSONException e){
			
		}
		// initView runs after parsing so the adapter, if there is one, is ready to attach.
		initView();
	}
	
    public void initView(){
    	back_image = (ImageButton) findViewById(R.id.invite_detial_back_iamge);
    	back_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InvateDetialInfoActivity.this.finish();
			}
		});
    	back_btn = (TextView) findViewById(R.id.invite2_back_btn);
    	back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InvateDetialInfoActivity.this.finish();
			}
		});
    	LinearLayout root = (LinearLayout) findViewById(R.id.detial_root);
    	list = new InviteListView(this);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
    	// Margins are raw pixels, 15 on the left and right, not scaled by screen density.
    	lp.setMargins(15, 0, 15, 0);
    	list.setLayoutParams(lp);
    	// A long press on an item raises the activity's context menu.
    	registerForContextMenu(list);
    	list.setAdapter(adapter);
    	root.addView(list);
    }
}
