/*
 * Fills the first-page list from the server. onCreate sends the request before any view exists. A
 * 200 JSON reply is flattened into one array, with every entry of all.stories followed by every
 * entry of all.datavizs. A background thread passes that array in a Message to a Handler, which
 * builds a new adapter and sets it on the list view that initView found.
 */
package com.garvalor.uap.bq.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.FirstPageListView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.FirstPageListViewAdapter;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstListFragmentPage extends Fragment implements HttpHelper.IHttpResponse {
    /**
     * Log tag for the lifecycle messages.
     */
    private static final String TAG = "[frag-1]";
    private FirstPageListView listView;
    private FirstPageListViewAdapter adapter;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadListConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.v(TAG, "----- on create view -----");
        rootView = inflater.inflate(R.layout.firstlist_fragment, container, false);

        initView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        listView = (FirstPageListView) rootView.findViewById(R.id.firstpagelistviews);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "----- on create activity -----");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 加载首页列表数据
     */
    private void loadListConfig() {
        ServerRequestUtil.firstPageListServer(AppConfigure.getDefaultUrl(), this);
    }

    @Override
    public void onHttpReceive(int code, String data, String cookies) {
        // Only a 200 reply whose text is wrapped in braces is parsed; anything else leaves the
        // list empty.
        if (code == 200) {
            if (data.startsWith("{") && data.endsWith("}")) {
                try {
                    final JSONObject allObj = new JSONObject(data);
                    // Stories are added first, then datavizs. For example, 2 stories and 3
                    // datavizs give 5 rows, with the stories at positions 0 and 1.
                    final JSONArray allList = new JSONArray();
                    // 根据获取到的json数据结果对fragment的list表进行初始化操作
                    JSONArray stories = allObj.getJSONObject("all").getJSONArray("stories");
                    // A reply that lacks "all", "stories" or "datavizs" throws, so nothing is
                    // shown.
                    JSONArray datavizs = allObj.getJSONObject("all").getJSONArray("datavizs");

                    for (int i = 0; i < stories.length(); i++) {
                        allList.put(stories.getJSONObject(i));
                    }
                    for (int j = 0; j < datavizs.length(); j++) {
                        allList.put(datavizs.getJSONObject(j));
                    }
                    /**
                     * 根据结果进行UI上的更新，主要是列表的刷新
                     */
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread only posts the array; the list is changed inside the
                            // handler.
                            Message message = new Message();
                            message.obj = allList;
                            handler.sendMessage(message);
                        }
                    }).start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this fragment, and handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONArray allList = (JSONArray) msg.obj;
            // Each message replaces the adapter with a new one built from the whole array; entries
            // are not appended to the old one.
            adapter = new FirstPageListViewAdapter(getActivity(), allList);
            listView.setAdapter(adapter);
        }

    };
}
