/*
 * Holds the five child views of one first-page row, so the adapter looks them up once with
 * findViewById and reuses them through the row's tag.
 */
package com.garvalor.uap.bq.model;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 首页列表界面的缓存类，缓存以提升效率
 *
 */
public class FirstPageListCacheView {
	ImageButton listImage ;
	
	TextView itemTitle;
	
	TextView description;
	
	TextView time;        //该项的时间
	
	CheckBox shareBox;    //勾选控件		
}
