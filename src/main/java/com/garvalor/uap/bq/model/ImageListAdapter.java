/*
 * Feeds a list with three row layouts that repeat in a fixed cycle by position: a single image, a
 * large image on the left with two small ones on the right, and the mirror of that layout.
 * getItemViewType maps each position to a layout, and getViewTypeCount tells the list there are
 * three, so a recycled view passed to getView matches its position's type. On inflation each row
 * gets fixed drawables, and its child views go into a per-type holder stored as the tag. The
 * JSONArray only sets the row count and what getItem returns.
 */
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
	
	/**
	 * View type ids must lie between 0 and getViewTypeCount()-1, which is why they are 0, 1 and 2.
	 */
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
			// Returns the raw element of whatever type the array holds; on a bad index the
			// exception is printed and null is returned.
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
		// Example: position 7 gives 7 % 3 = 1, so MORE_IMAGE_RIGHT, while positions 0, 3 and 6
		// give SINGLE_IMAGE. A non-negative position always leaves 0, 1 or 2, so the initial value
		// only survives for a negative position.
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
		// This must equal the number of distinct values getItemViewType can return; a smaller
		// count would let the list hand back a view with the wrong layout.
		return 3;
		
	}

	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		
		int type = this.getItemViewType(position);
		
		// Inflating with parent and false applies the parent's layout params without attaching the
		// view, because the list attaches it itself.
		if(contextView==null) {			
			switch(type) {
			
			case SINGLE_IMAGE:
				ViewHolder_SingleImage singleHolder = new ViewHolder_SingleImage();
				contextView = this.inflater.inflate(R.layout.single_image, parent, false);
				singleHolder.singleImage = (ImageView)contextView.findViewById(R.id.singleimage);
				// Images are set only at inflation, so a recycled row keeps them, and later
				// getView calls for that row leave them as they are.
				singleHolder.singleImage.setBackgroundResource(R.drawable.welcomelogo);		
				singleHolder.singText = (TextView)contextView.findViewById(R.id.singletext);
				contextView.setTag(singleHolder);
				break;
				
			case MORE_IMAGE_RIGHT:
				ViewHolder_MoreRightImage moreRightHolder = new ViewHolder_MoreRightImage();
				contextView = this.inflater.inflate(R.layout.moreimageright, parent, false);
				
				moreRightHolder.leftImage = (ImageView) contextView.findViewById(R.id.bigimageleft);
				moreRightHolder.moreRightTopImage = (ImageView) contextView.findViewById(R.id.smallimagerighttop);
				moreRightHolder.moreRightBottomImage = (ImageView) contextView.findViewById(R.id.smallimagerightbottom);
				moreRightHolder.moreRightText = (TextView) contextView.findViewById(R.id.moreimagerighttext);
				
				moreRightHolder.leftImage.setBackgroundResource(R.drawable.welcomelogo);
				moreRightHolder.moreRightTopImage.setBackgroundResource(R.drawable.qrcode);
				moreRightHolder.moreRightBottomImage.setBackgroundResource(R.drawable.qrcode);
				
				contextView.setTag(moreRightHolder);
				break;
				
			case MORE_IMAGE_LEFT:
				ViewHolder_MoreLeftImage moreLeftHolder = new ViewHolder_MoreLeftImage();
				contextView = this.inflater.inflate(R.layout.moreimageleft, parent, false);
				moreLeftHolder.rightImage = (ImageView) contextView.findViewById(R.id.bigimageright);
				moreLeftHolder.moreLeftTopImage = (ImageView) contextView.findViewById(R.id.smallimagelefttop);
				moreLeftHolder.moreLeftBottomImage = (ImageView) contextView.findViewById(R.id.smallimageleftbottom);
				moreLeftHolder.moreLeftText = (TextView) contextView.findViewById(R.id.moreimagelefttext);
				
				moreLeftHolder.rightImage.setBackgroundResource(R.drawable.welcomelogo);
				moreLeftHolder.moreLeftTopImage.setBackgroundResource(R.drawable.qrcode);
				moreLeftHolder.moreLeftBottomImage.setBackgroundResource(R.drawable.qrcode);
				contextView.setTag(moreLeftHolder);
				break;
			}
		}
		else {
			// The list only recycles a view into a position of the same type, so each cast here
			// matches the holder stored when that view was inflated.
			switch(type) {
			
			case SINGLE_IMAGE:
				ViewHolder_SingleImage singleHolder = (ViewHolder_SingleImage) contextView.getTag();
				break;
				
			case MORE_IMAGE_RIGHT:
				ViewHolder_MoreRightImage moreRightHolder = (ViewHolder_MoreRightImage) contextView.getTag();
				break;
				
			case MORE_IMAGE_LEFT:
				ViewHolder_MoreLeftImage moreLeftHolder = (ViewHolder_MoreLeftImage) contextView.getTag();
				break;
			
			}
		}
		return contextView;
	}
	
	/**
	 * Holds the image and text views of a single-image row; it is filled only when that layout is
	 * inflated.
	 */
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
