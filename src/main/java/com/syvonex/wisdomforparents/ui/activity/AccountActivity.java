/*
 * Shows the parent's account screen and keeps the avatar in sync with the server. onCreate binds
 * the views and then requests the parent's personal info. A 200 reply fills in the name and
 * relation text and then runs checkNewPic, which either shows a cached PNG from the app's files
 * directory or downloads the image with ImageTask and saves it there. The cached file name is kept
 * in SPUtills under the user id. The avatar and user-info screens are started for a result, and a
 * returned "changed" flag re-runs the whole request.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.bean.ParentInfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.utills.ImageTools;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private VolleyManager mVolleyManager = VolleyManager.getInstance();

	private TextView textView_head_text;
	private TextView textView_username;
	private TextView textView_relation;

	/**
	 * Full path of the cached avatar file; checkNewPic builds it from the remembered name, and
	 * ImageTask rewrites it after a download.
	 */
	private String picLocation;
	private String currentUrl;

	private ImageView imageView_userhead;

	/**
	 * GO_AVATARPICKING and GO_USERINFO are also request codes: onActivityResult checks for them to
	 * decide whether to reload.
	 */
	private static final int GO_AVATARPICKING = 404;

	private static final int GO_USERINFO = 3;
	private static final int GO_DOWNLOAD = 505;
	private static final int GO_SETTING = 606;

	/**
	 * Read once when the activity is constructed; the user id and parent id for requests and the
	 * cache key come from it.
	 */
	private Login mlogin = Constants.getLogin();
	private ParentInfo mUserinfo;

	private LinearLayout linearLayout_userinfo, linearLayout_download,
			linearLayout_setting;
	/**
	 * Holds the remembered name plus ".png" while checkNewPic compares names; before a download it
	 * holds the bare name that ImageTask records and saves under.
	 */
	private String localPicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViews must run before getUserinfo because the response callback writes into the bound
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		setViews();
		// 得到用户资料
		getUserinfo();
	}

	/**
	 * 检查路径中是否有最新头像 有则直接取出，没有则重新网络获取
	 */
	private void checkNewPic() {
		// 获取内存中记录的最新存储的头像名称
		localPicName = SPUtills.get(getApplicationContext(),
				mlogin.getData().getUserId(), "").toString()
				+ "."
				+ "png".replaceAll("\\\\", "/");
		// 得到保存头像的路径
		picLocation = getFilesDir().getAbsolutePath() + "/" + localPicName;
		// 获取当前最新的头像URL
		String headImgUrl = mUserinfo.getData().getHeadImgUrl();
		// Backslashes become forward slashes so the lastIndexOf("/") calls below find the file
		// name.
		if (headImgUrl != null) {
			headImgUrl = headImgUrl.replaceAll("\\\\", "/");
		}
		// This writes the slash-normalised path (or none) back into the shared login data, so the
		// stored path matches the one used for the download below.
		Constants.getLogin().getData().setHeadImgUrl(headImgUrl);

		// If the existence check throws, picExists stays false, which forces a fresh download.
		boolean picExists = false;
		try {
			File mfile = new File(picLocation);
			picExists = mfile.exists();
		} catch (Exception e) {
		}
		// A missing or empty URL shows the app logo; nothing is cached or downloaded. Otherwise
		// the remembered name with ".png" is compared with the URL's last segment: stored "abc"
		// and URL ".../abc.png" match, so the file is reused if it is present.
		if (headImgUrl == null || headImgUrl.isEmpty()) {
			// 如果返回数据没有图片名
			imageView_userhead.setImageResource(R.drawable.applogo);
			return;
		} else {
			// 存在图片名，判断本地是否存在
			currentUrl = Constants.SERVER + headImgUrl;
			// 根据两次存储的图片名的不一致替换成服务器最新的头像，同时，如果本地下载的图片丢失，也重新下载
			if (localPicName.equals(currentUrl.substring(currentUrl
					.lastIndexOf("/") + 1)) && picExists) {
				// 本地已有最新的头像
				setHeadPic();
			} else {
				// Reached when the names differ or the file is gone; for example,
				// ".../upload/abc.png" gives "abc", the bare name ImageTask records and saves
				// under.
				localPicName = currentUrl.substring(currentUrl
						.lastIndexOf("/") + 1);
				localPicName = localPicName.substring(0,
						localPicName.lastIndexOf("."));
				ImageTask task = new ImageTask();
				task.execute(currentUrl);
			}
		}
	}

	/**
	 * 设置头像
	 */
	private void setHeadPic() {
		// The file path is parsed as a Uri and shown directly; any failure only prints the stack
		// trace, and the view keeps its previous image.
		try {
			// 设置头像
			Uri imageUri = Uri.parse(picLocation);
			imageView_userhead.setImageURI(imageUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		findViewById(R.id.imageView_userhead).setOnClickListener(this);
		textView_head_text = (TextView) findViewById(R.id.head_text);
		textView_head_text.setText("个人中心");

		textView_username = (TextView) findViewById(R.id.textView_username);
		textView_relation = (TextView) findViewById(R.id.textView_relation);

		linearLayout_userinfo = (LinearLayout) findViewById(R.id.linearLayout_userinfo);
		linearLayout_userinfo.setOnClickListener(this);
		linearLayout_download = (LinearLayout) findViewById(R.id.linearLayout_download);
		linearLayout_download.setOnClickListener(this);
		linearLayout_setting = (LinearLayout) findViewById(R.id.linearLayout_setting);
		linearLayout_setting.setOnClickListener(this);

		imageView_userhead = (ImageView) findViewById(R.id.imageView_userhead);
		imageView_userhead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each clickable view maps to a request code for switchActivity; the back arrow returns to
		// the main screen instead.
		switch (v.getId()) {
		case R.id.imageView_userhead:
			// 头像按钮
			switchActivity(GO_AVATARPICKING);
			break;
		case R.id.linearLayout_userinfo:
			// 个人资料
			switchActivity(GO_USERINFO);
			break;
		case R.id.linearLayout_download:
			// 我的下载
			switchActivity(GO_DOWNLOAD);
			break;
		case R.id.linearLayout_setting:
			// 我的设置
			switchActivity(GO_SETTING);
			break;
		case R.id.head_back_action:
			// 返回
			backToMainActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回到主页面
	 */
	private void backToMainActivity() {
		// Starts MainActivity without finishing this activity.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also starts MainActivity, and the event is still passed on to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据参数跳转至相对应界面
	 * 
	 * @param go
	 *            用于区分具体跳转到哪个界面
	 */
	private void switchActivity(int go) {
		// An unknown code returns before anything is started.
		Intent intent = new Intent();
		switch (go) {
		case GO_AVATARPICKING:
			// 头像按钮
			intent.setClass(this, AvatarPickingActivity.class);
			intent.putExtra("action", 8);
			break;
		case GO_USERINFO:
			// 个人资料
			intent.setClass(this, UserinfoActivity.class);
			break;
		case GO_DOWNLOAD:
			// 下载管理
			intent.setClass(this, DownloadManagerActivity.class);
			break;
		case GO_SETTING:
			// 设置
			intent.setClass(this, SettingActivity.class);
			break;
		default:
			return;
		}
		// Only the avatar and user-info screens are started for a result, matching the two cases
		// onActivityResult reloads on.
		if (go == GO_AVATARPICKING || go == GO_USERINFO) {
			startActivityForResult(intent, go);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * 网络请求得到用户资料
	 */
	public void getUserinfo() {
		// The request carries the logged-in parent id and the id of the currently selected
		// student.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("parentId", mlogin.getData().getParentId());
		mMap.put("stuId", Constants.getmStuListEntity().getStuId());
		mVolleyManager.getString(Constants.SERVER
				+ Constants.QUERYPERSONALINFO, mMap,
				"queryPersonalInfo_parent_app.kq",
				new NetResult<String>() {

					@Override
					public void onFailure(VolleyError error) {
					}

					@Override
					public void onSucceed(String response) {
						Gson gson = new Gson();
						// Stays -1 when parsing or any step below throws, so the switch skips
						// every update; for example, a null parse result passes the first check
						// and then fails at the next dereference.
						int code = -1;
						try {
							mUserinfo = gson.fromJson(response, ParentInfo.class);
							if (mUserinfo != null) {
								Constants.selfFace = Constants.SERVER
										+ mUserinfo.getData().getHeadImgUrl();
							}
							String faceUrl = Constants.SERVER
									+ mUserinfo.getData().getHeadImgUrl();
							// Pushes the full avatar URL to the TIM profile; neither callback acts
							// on the outcome.
							TIMFriendshipManager.getInstance().setFaceUrl(
									faceUrl, new TIMCallBack() {

										@Override
										public void onError(int errorCode,
												String desc) {

										}

										@Override
										public void onSuccess() {

										}
									});
							code = Integer.parseInt(mUserinfo.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only code 200 updates the screen, and setInfo runs before checkNewPic.
						switch (code) {
						case 200:
							// 设置用户资料的相关信息
							setInfo();
							checkNewPic();
							break;
						}
					}
				});
	}

	/**
	 * 设置用户资料的相关信息
	 */
	public void setInfo() {

		// 设置用户名
		textView_username.setText(mUserinfo.getData().getName());
		// 设置用户关系
		StringBuilder relation = new StringBuilder();
		// The label is the student's name followed by the relation word, so relation 1 gives the
		// name plus "妈妈". A value outside 0–6 leaves only the name.
		relation.append(Constants.getmStuListEntity().getStuName());

		// 0爸爸 1妈妈 2 爷爷 3奶奶 4外公 5 外婆 6其他，
		switch (mUserinfo.getData().getRelationOfStu()) {
		case 0:
			relation.append("爸爸");
			break;
		case 1:
			relation.append("妈妈");
			break;
		case 2:
			relation.append("爷爷");
			break;
		case 3:
			relation.append("奶奶");
			break;
		case 4:
			relation.append("外公");
			break;
		case 5:
			relation.append("外婆");
			break;
		case 6:
			relation.append("的其他亲属");
			break;
		}
		textView_relation.setText(relation);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues only when the returned intent carries changed=true; resultCode is not checked.
		if (data != null && data.getBooleanExtra("changed", false)) {
		} else {
			return;
		}
		// 根据请求码刷新用户资料
		switch (requestCode) {
		case GO_AVATARPICKING:
			getUserinfo();
			break;
		case GO_USERINFO:
			getUserinfo();
			break;
		}

	}

	// 新建异步加载网络头像
	public class ImageTask extends AsyncTask<String, Void, Bitmap> {
		// 用以获取图片url
		@Override
		protected Bitmap doInBackground(String... params) {
			// Loads the avatar from params[0] off the main thread, writes it into the files
			// directory and records its name and path.
			Bitmap bmp = null;
			// The new name is recorded before the download, so the stored name changes even if the
			// download then fails.
			String url = params[0];
			// 记录最新头像的名称，只存储文件名，不保存路径
			SPUtills.put(getApplicationContext(), mlogin.getData().getUserId(),
					localPicName);
			// 判断URL是否为空
			if (url != null && !url.isEmpty()) {
				try {
					// 判断是否为网络图片
					if (URLUtil.isHttpUrl(url)) {
						// 使用get方式请求网络，得到网络流并转换成图片
						URL mUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) mUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream stream = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(stream);
						// 关闭流
						stream.close();
					} else {
						// 直接从本地文件读取图片并转换成bitmap
						bmp = BitmapFactory.decodeFile(url);
					}
				} catch (Exception e) {
					// Any exception returns null, which skips the save and the picLocation update,
					// so onPostExecute leaves the image alone.
					return null;
				}
			}
			// 将bitmap写入应用私有目录
			ImageTools.savePhotoToSDCard(bmp, getFilesDir().getAbsolutePath(),
					localPicName);
			// 记录写入的文件路径
			picLocation = getFilesDir().getAbsolutePath() + "/" + localPicName
					+ ".png";
			return bmp;
		}

		// 在异步执行前加载行为
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before picLocation is rewritten, so it shows whatever file the old path points
			// to while the download runs.
			setHeadPic();
		}

		// 在异步执行后得到结果进行操作
		@Override
		protected void onPostExecute(Bitmap bmp) {
			// 判断是否有图片
			if (bmp != null) {
				// A null bitmap means nothing was decoded, so the view keeps its current image.
				setHeadPic();
			}
		}
	}
}
