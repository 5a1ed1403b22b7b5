/*
 * Shows one picture, read from the path in the "image_path" intent extra, inside a custom
 * ImageControl. xUtils BitmapUtils loads it in the background. When the bitmap arrives, the
 * control is set up with the screen width and a height reduced by 58 dp. The activity then
 * forwards its own touch events to the control's mouseDown, mouseMove, mouseUp and mousePointDown
 * methods.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.ImageControl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class PicureViewActivity extends BaseActivity {
	private ImageControl mIv_picture;
	private ProgressBar mPb_loading;
	private BitmapUtils mBitmapUtils;
	/**
	 * Set in initData before the load starts, because onLoadCompleted uses it to turn 58 dp into
	 * pixels.
	 */
	private float density;//dp与px的换算 ，即每dp所占的px数 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picure_view);
		initView();
		initData();
	}

	private void initView() {
		mIv_picture = (ImageControl) findViewById(R.id.iv_picture);
		mPb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}

	private void initData() {
		density = getResources().getDisplayMetrics().density;
		// Null when the extra is absent; the value is handed to BitmapUtils unchanged.
		String image_path = getIntent().getStringExtra("image_path");		
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.display(mIv_picture, image_path, new BitmapLoadCallBack<ImageControl>(){

			@Override
			public void onLoadCompleted(ImageControl container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				int statusBarHeight;
				Rect rect = new Rect();   
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);   
				statusBarHeight = rect.top;  //statusBarHeight是上面所求的状态栏的高度  
				int screen_w =getWindowManager().getDefaultDisplay().getWidth();//获取屏幕的宽
				// Subtracts 58 dp in pixels from the display height, e.g. 1920 px at density 3.0
				// gives 1920 - 174 = 1746.
				int screen_h =getWindowManager().getDefaultDisplay().getHeight()- (int) (58*density);
				if(null == bitmap){
				}else{
					mIv_picture.imageInit(bitmap, screen_w, screen_h, 0, new ImageControl.ICustomMethod() {
						@Override
						public void customMethod(Boolean currentStatus) {
							if (currentStatus){
							}
						}
					});
				}
			}

			@Override
			public void onLoadFailed(ImageControl container, String uri,
					Drawable drawable) {
			}
			
		});
		
	}

		/**
		 * 触屏监听
		 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so a second finger's ACTION_POINTER_DOWN matches
		// whatever its index; ACTION_POINTER_UP and ACTION_CANCEL fall to default and are not
		// forwarded.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 手指压下屏幕
			case MotionEvent.ACTION_DOWN:
				mIv_picture.mouseDown(event);
				break;
			// 手指离开屏幕
			case MotionEvent.ACTION_UP:
				mIv_picture.mouseUp();
				break;
			// 当触屏区域移动时
			case MotionEvent.ACTION_MOVE:
				mIv_picture.mouseMove(event);
				break;
			// 当屏幕上已经有一个点被按住，此时再按下其他点时
			case MotionEvent.ACTION_POINTER_DOWN:
				mIv_picture.mousePointDown(event);
				break;
			default:
				break;
		} 
		// Every event, forwarded or not, still goes to the superclass, whose result is returned.
		return super.onTouchEvent(event);

	}

}
