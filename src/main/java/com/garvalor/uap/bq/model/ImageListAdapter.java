package com.garvalor.uap.bq.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageListAdapter extends BaseAdapter {
	
	private Context context;
	
	private JSONArray data;
	
	private LayoutInflater inflater ;
	
	private final static int SINGLE_IMAGE = 0;
	
	private final static int MORE_IMAGE_RIGHT = 1;
	
	private final static int MORE_IMAGE_LEFT = 2;
	
	public ImageListAdapter (Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.data.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = this.data.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int rs = MORE_IMAGE_RIGHT;
		int temp = position%3;
		
		//位置是0 
		if(temp==0) {
			rs = SINGLE_IMAGE;
		}
		else if(temp==1) {
			rs = MORE_IMAGE_RIGHT;
		}
		else if(temp==2) {
			rs = MORE_IMAGE_LEFT;
		}
		return rs;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
		
	}

	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		
		int type = this.getItemViewType(position);
		
		if(contextView==null) {			
			switch(type) {
			
			case SINGLE_IMAGE:
				ViewHolder_SingleImage holder1 = new ViewHolder_SingleImage();
				contextView = this.inflater.inflate(R.layout.single_image, parent, false);
				holder1.singleImage = (ImageView)contextView.findViewById(R.id.singleimage);
				holder1.singleImage.setBackgroundResource(R.drawable.welcomelogo);		
				holder1.singText = (TextView)contextView.findViewById(R.id.singletext);
				contextView.setTag(holder1);
				break;
				
			case MORE_IMAGE_RIGHT:
				ViewHolder_MoreRightImage holder3 = new ViewHolder_MoreRightImage();
				contextView = this.inflater.inflate(R.layout.moreimageright, parent, false);
				
				holder3.leftImage = (ImageView) contextView.findViewById(R.id.bigimageleft);
				holder3.moreRightTopImage = (ImageView) contextView.findViewById(R.id.smallimagerighttop);
				holder3.moreRightBottomImage = (ImageView) contextView.findViewById(R.id.smallimagerightbottom);
				holder3.moreRightText = (TextView) contextView.findViewById(R.id.moreimagerighttext);
				
				holder3.leftImage.setBackgroundResource(R.drawable.welcomelogo);
				holder3.moreRightTopImage.setBackgroundResource(R.drawable.qrcode);
				holder3.moreRightBottomImage.setBackgroundResource(R.drawable.qrcode);
				
				contextView.setTag(holder3);
				break;
				
			case MORE_IMAGE_LEFT:
				ViewHolder_MoreLeftImage holder2 = new ViewHolder_MoreLeftImage();
				contextView = this.inflater.inflate(R.layout.moreimageleft, parent, false);
				holder2.rightImage = (ImageView) contextView.findViewById(R.id.bigimageright);
				holder2.moreLeftTopImage = (ImageView) contextView.findViewById(R.id.smallimagelefttop);
				holder2.moreLeftBottomImage = (ImageView) contextView.findViewById(R.id.smallimageleftbottom);
				holder2.moreLeftText = (TextView) contextView.findViewById(R.id.moreimagelefttext);
				
				holder2.rightImage.setBackgroundResource(R.drawable.welcomelogo);
				holder2.moreLeftTopImage.setBackgroundResource(R.drawable.qrcode);
				holder2.moreLeftBottomImage.setBackgroundResource(R.drawable.qrcode);
				contextView.setTag(holder2);
				break;
			}
		}
		else {
			switch(type) {
			
			case SINGLE_IMAGE:
				ViewHolder_SingleImage holder1 = (ViewHolder_SingleImage) contextView.getTag();
				break;
				
			case MORE_IMAGE_RIGHT:
				ViewHolder_MoreRightImage holder3 = (ViewHolder_MoreRightImage) contextView.getTag();
				break;
				
			case MORE_IMAGE_LEFT:
				ViewHolder_MoreLeftImage holder2 = (ViewHolder_MoreLeftImage) contextView.getTag();
				break;
			
			}
		}
		return contextView;
	}
	
	class ViewHolder_SingleImage {
		//本类就图片
		private ImageView  singleImage;
		//本栏目的说明信息
		private TextView    singText;
	}
	
	//多个图片：左边一个大的，右边两个小的
	class ViewHolder_MoreRightImage {
		//左边是一个大的图片
		private ImageView leftImage;
		//右边是两个小的图片
		private ImageView moreRightTopImage;
		private ImageView moreRightBottomImage;
		//文本信息
		private TextView moreRightText;
	}
	
	//多个图片
	class ViewHolder_MoreLeftImage {
		
		//左边是两个小的图片
		private ImageView moreLeftTopImage;
		private ImageView moreLeftBottomImage;
		//右边是一个大的图片
		private ImageView rightImage;
		//文本信息
		private TextView moreLeftText;
	}
}
