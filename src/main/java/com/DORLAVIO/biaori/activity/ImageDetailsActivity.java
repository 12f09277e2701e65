/*
 * Shows one image in a zoomable view and reads its file name, folder and source type from the
 * launching Intent. For the SDCARD type it builds a path under external storage and decodes it
 * with BitmapLoader; other types load nothing. The bitmap is detached from the view and recycled
 * in onDestroy.
 */
package com.DORLAVIO.biaori.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activitybase.BaseActivity;
import com.DORLAVIO.biaori.view.ZoomImageView;

import java.io.File;

import app.download.BitmapLoader;
import app.download.Logger;
import app.download.ToastHelper;

/**
 * 图片详情
 *
 */
public class ImageDetailsActivity extends BaseActivity {

	/**
	 * Intent extra keys: callers supply a file name, a folder under external storage and an
	 * ImageFormType value.
	 */
	public static final  String INTENT_KEY_IMAGE_PATH ="image_path";
	public static final  String INTENT_KEY_SD_IMAGE_PATH ="sdcard_image_path";
	public static final  String INTENT_KEY_IMAGE_FORM ="image_type";
	/** 匹配intent中的图片路径 **/
	private String imagePath = null;
	/** sdcard下的图片路径 **/
	private String imageSDcardPath = null;
	/** 进入方式，区分当前图片路径 **/
	private ImageFormType imageFormType = null;
	/** 用户页面显示的图像 **/
	private Bitmap bitmap = null;
	/** 图片缩放显示在imageview中 **/
	private ZoomImageView zoomImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagedetails);
		initData();
		initView();
		setViewData();
	}

	/**
	 *  获取传来的数据
	 */
	private void initData(){
		imagePath = getIntent().getStringExtra(INTENT_KEY_IMAGE_PATH);
		imageSDcardPath = getIntent().getStringExtra(INTENT_KEY_SD_IMAGE_PATH);
		imageFormType = (ImageFormType) getIntent().getSerializableExtra(INTENT_KEY_IMAGE_FORM);
		// Every ".png" in the name becomes ".pepp" before lookup; without a name a failure toast
		// is shown.
		if (imagePath != null) {
			// 将后缀.png替换为.pepp
			imagePath=imagePath.replace(".png", ".pepp");
		}else {
			ToastHelper.showToast(this, "图片加载失败，请重试");
		}
		
	}
	/**
	 * 初始化布局
	 */
	private void initView(){
		zoomImageView = (ZoomImageView) findViewById(R.id.image_detail_zoom);
	}
	
	/**
	 * 设置布局数据
	 */
	private void setViewData(){
		switch (imageFormType) {
		case SDCARD:
			getBitmapFromSDCard();
			break;

		default:
			break;
		}
		if (bitmap != null) {
			zoomImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 获取sdcard中的图片
	 */
	private void getBitmapFromSDCard(){
		if (imageFormType != null) {
			// The path is root + folder + separator + name, so root /sdcard, folder /a and name
			// b.pepp give /sdcard/a/b.pepp; the folder needs its own leading separator.
			String srcPath= Environment.getExternalStorageDirectory().getPath()
					+imageSDcardPath+File.separator+imagePath;
				Logger.log("ImageDetailsActivity SDCARD==>"+srcPath);
			try {
				// If decoding fails, bitmap stays null and setViewData shows nothing.
				bitmap  =  BitmapLoader.loadFile(srcPath);
			} catch (OutOfMemoryError e) {
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view lets go of the bitmap before it is recycled, so it never draws a recycled
		// bitmap.
		zoomImageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}	
		bitmap = null;
	}
	
	/**
	 * 以什么方式进入该页面，用于做相对应的路径处理。
	 *
	 */
	public enum ImageFormType {ASSETS,SDCARD};
}
