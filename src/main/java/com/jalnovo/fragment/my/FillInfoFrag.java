/*
 * Shows and edits the current user's profile (avatar, nickname, gender, birthday, area, mobile,
 * QQ) and sends it to the server. Values are loaded from the local database, or from the fragment
 * arguments when there is no current user. Dialogs and child activities write their results into
 * the TextViews, and those views are the working state that Save reads. The avatar goes from a
 * gallery or camera pick to a crop, then the cropped bitmap is uploaded on a pool thread; the
 * returned path lands in currentUser or currentIconPath, which the later Save sends as IconPath.
 */
package com.jalnovo.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.LocationAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.EditPhoneNumberChooseDialog;
import com.jalnovo.dialog.EditQQAndNikenameChooseDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.LoadingDialog;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NormalTopBar;
import com.jalnovo.widget.pickerview.TimePopupWindow;
import com.lidroid.xutils.exception.DbException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FillInfoFrag extends BaseFragment implements OnClickListener {

	/**
	 * Name of the file the camera writes to in the external storage root; the camera branch of
	 * onActivityResult crops it, and the crop result branch deletes it.
	 */
	private static final String PHOTO_FILE_NAME = "starlife_temp_photo.jpg";
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Result set on the host activity after a successful save or avatar upload; inside
	 * onActivityResult the parameter of the same name hides this field.
	 */
	public static int resultCode = 130;
	/**
	 * Argument keys read by fillViewForDb only when the database has no current user.
	 */
	public static String KEY_ACCOUNTID = "AccountID";
	public static String KEY_PHONENUMBER = "PhoneNumber";
	// 当前账号
	private User currentUser;
	private static int LOCATION_EIDT_REQUEST = 207;
	private NormalTopBar topBar;
	private TextView topBarActionText;
	private View btnGender;
	private View btnBirthday;
	private View btnLocation;
	private View btnNikename;
	private View btnQQ;
	private View btnMoblie;
	private ImageView ivIcon;

	private TextView tvNikename;
	private TextView tvGender;
	private TextView tvBirthday;
	private TextView tvArea;
	private TextView tvMoblie;
	private TextView tvQQ;

	private TimePopupWindow timePopupWindow;
	/**
	 * Account ID passed in by the arguments; every place that needs an account ID falls back to it
	 * when currentUser is null.
	 */
	private String fromRegisterAccountID;
	/**
	 * Written both on the UI thread by bindUserInfo2Server and on a pool thread by the upload
	 * runnable.
	 */
	private String accountID = null;
	/**
	 * IconPath sent on save: the server's upload response when there is no current user, or a copy
	 * of the user's stored path otherwise.
	 */
	private String currentIconPath;

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		// 1.加载填写个人信息的布局
		View view = inflater.inflate(R.layout.fra_fill_info, null);
		// 2.初始化控件
		findView(view);
		// 3.初始化监听事件
		setListener();
		// 4.初始化界面
		fillViewForDb();
		return view;
	}

	/**
	 * Only non-empty stored values overwrite the layout's texts; the nickname is trimmed before
	 * display.
	 */
	private void fillViewForDb() {
		// 获取当前的账号信息
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			String iconPath = currentUser.getIconPath();
			if (!TextUtils.isEmpty(iconPath)) {
				BitmapManager.displayImageView(ivIcon, iconPath,
						R.drawable.profile_pic_circle5,
						R.drawable.profile_pic_circle5,
						R.drawable.profile_pic_circle5);
			}

			String nickname = currentUser.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				tvNikename.setText(nickname.trim());
			}
			String gender = currentUser.getGender();
			if (!TextUtils.isEmpty(gender)) {
				tvGender.setText(gender);
			}
			String address = currentUser.getAddress();
			if (!TextUtils.isEmpty(address)) {
				tvArea.setText(address);
			}
			String mobil = currentUser.getMobil();
			if (!TextUtils.isEmpty(mobil)) {
				tvMoblie.setText(mobil);
			}
			String qq = currentUser.getQq();
			if (!TextUtils.isEmpty(qq)) {
				tvQQ.setText(qq);
			}
			String birthday = currentUser.getBirthDay();
			if (!TextUtils.isEmpty(birthday)) {
				tvBirthday.setText(birthday);
			}
		} else {
			// No stored user: the arguments may carry the registering account's ID and phone
			// number, and only the phone is shown.
			Bundle args = getArguments();
			if (args != null) {
				fromRegisterAccountID = args.getString(KEY_ACCOUNTID);

				String mobil = args.getString(KEY_PHONENUMBER);
				if (!TextUtils.isEmpty(mobil)) {
					tvMoblie.setText(mobil);
				}
			}
		}

	}

	@Override
	public void initData() {

	}

	/**
	 * 处理事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view identity; the top bar's back image reaches this method because
		// findView sets this fragment as its back listener.
		if (v == ivIcon) {
			openHeadImageChooseDialog();
		} else if (v == btnNikename) {
			openEditChooseDialogByQQAndNikename("昵称", tvNikename);
		} else if (v == btnGender) {
			openGenderChooseDialog();
		} else if (v == btnQQ) {
			openEditChooseDialogByQQAndNikename("QQ", tvQQ);
		} else if (v == btnMoblie) {
			openEditChooseDialogByMoblie();
		} else if (v == btnBirthday) {
			openBirthdayChooseDialog();
		} else if (v == btnLocation) {
			go2LocationAct();
		} else if (v == topBarActionText) {
			bindUserInfo2Server();
		} else if (v == topBar.getBackImageView()) {
			activity.onBackPressed();
		}

	}

	/**
	 * 同步到服务器
	 */
	private void bindUserInfo2Server() {
		// Without a network a toast is shown and nothing is saved, locally or remotely.
		if (!NetUtil.checkNet()) {
			Toast.makeText(activity, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
		} else {
			// 1.获取控件上的信息
			String strNickname = "" + tvNikename.getText();
			String strGender = "" + tvGender.getText();
			String strBirthday = "" + tvBirthday.getText();
			String strArea = "" + tvArea.getText();
			String strMoblie = "" + tvMoblie.getText();
			String strQQ = "" + tvQQ.getText();

			// 2.保存到本地数据
			if (currentUser != null) {
				accountID = currentUser.getAccountID();
				currentUser.setNickname(strNickname);
				currentUser.setMobil(strMoblie);
				currentUser.setQq(strQQ);
				currentUser.setGender(strGender);
				currentUser.setBirthDay(strBirthday);
				currentUser.setAddress(strArea);
				// A stored icon path, which upload may already have updated, takes priority over
				// currentIconPath.
				String iconPath = currentUser.getIconPath();
				if (!TextUtils.isEmpty(iconPath)) {
					currentIconPath = iconPath;
				}
			} else {
				accountID = fromRegisterAccountID;
			}

			// 3.保存到服务器
			// AccountID:账号ID：accountID
			// Nickname:昵称
			// Mobil：电话号码：mobil
			// QQ：qq号码qq：
			// IconPath：头像服务器URL
			// Gender：性别
			// BirthDay：出生年月
			// Address:地址
			Map<String, Object> map = new HashMap<>();
			// AccountID is left out of the map when empty; the other keys are always put, even
			// with empty values.
			if (!TextUtils.isEmpty(accountID)) {
				map.put("AccountID", accountID);
			}
			// A nickname of only spaces is sent as null, for example "  " gives null, while " Tom
			// " gives "Tom".
			if(!TextUtils.isEmpty(strNickname) && strNickname.trim().length() != 0){
				map.put("Nickname", strNickname.trim());
			} else{
				map.put("Nickname", null);
			}
			map.put("Mobil", strMoblie);
			map.put("QQ", strQQ);
			map.put("IconPath", currentIconPath);

			// The gender text is mapped to a code: "女" gives "0", "男" gives "1", and any other
			// text gives null. These strings match what openGenderChooseDialog writes.
			if ("女".equals(strGender)) {
				map.put("Gender", "0");
			} else if ("男".equals(strGender)) {
				map.put("Gender", "1");
			} else {
				map.put("Gender", null);
			}
			map.put("BirthDay", "" + strBirthday);
			map.put("Address", "" + strArea);

			HttpManager.sendPostRequest("http://service.appserver.example/api/BindUserInfo", map,
					new HttpManager.JsonResult() {
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean responseBean = g.fromJson(jsonStr,
									ResponseBean.class);
							// Flag 0 means success; only then is the user saved locally, the
							// result set and the activity finished, otherwise a toast is shown and
							// the screen stays open.
							if (responseBean.Flag == 0) {// 成功绑定
								if (currentUser != null) {
									try {
										DBManager
												.newInstance()
												.getDbUtils()
												.saveOrUpdate(currentUser);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								activity.setResult(resultCode);
								activity.finish();
							} else {// 绑定失败
								Toast.makeText(activity,
										"网络异常,保存数据失败 (!-_-)", 0).show();
							}
						};
					});
		}
	}

	/**
	 * 头像选择dialog
	 */
	private void openHeadImageChooseDialog() {
		// Button 1 opens the gallery picker and button 2 opens the camera; both results come back
		// through onActivityResult.
		final ShareChooseDialog dialog = new ShareChooseDialog(getActivity(),
				R.layout.dialog_choose_bottom_head_icon);
		dialog.show();
		dialog.setButton1ClickListener(new OnClickListener() {
			public void onClick(View v) {// 选择从图库中选择
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dialog.dismiss();
			}
		});
		dialog.setButton2ClickListener(new OnClickListener() {
			public void onClick(View v) {// 选择拍照
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (MyUtils.hasSDcard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked here; a cancelled gallery pick arrives with null data and
		// is skipped.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 从相册取
			if (data != null){
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {// 拍照取
			// A new File object is built for the same path and cropped only if the camera actually
			// wrote it.
			if (MyUtils.hasSDcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				if (tempFile.exists()) {
					crop(Uri.fromFile(tempFile));
				}
			} else {
				Toast.makeText(activity, "未找到外部存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The cropped bitmap comes back in the "data" extra because crop asks for
				// return-data.
				bitmap = data == null ? null : data.getParcelableExtra("data");
				LogUtils.d("head icon byte count = "+(bitmap == null ? 0 : bitmap.getByteCount()));
				if (bitmap != null) {
					ivIcon.setImageBitmap(bitmap);
					// 上传到服务器
					ThreadManager.getPoolProxy().execute(new Runnable() {
						@Override
						public void run() {
							if (currentUser != null) {
								accountID = currentUser.getAccountID();
							} else {
								accountID = fromRegisterAccountID;
							}
							String urlStr = "http://service.appserver.example/UploadUserFace/Upload" + "?Type=.jpeg&ObjectID=" + accountID;
							upload(urlStr, bitmap);
						}
					});
				}
				// 删除零时文件
				if (tempFile != null) {
					boolean isDelete = tempFile.delete();
					LogUtils.d("starlife_temp_photo.tempFile is delete="+isDelete);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == LOCATION_EIDT_REQUEST) {// 选择地区
			if (data == null){
				return;
			}
			// The province and city are joined with two spaces, for example "A" and "B" give "A
			// B"; a city alone gives "  B", and if both are empty the area text stays as it was.
			String provice = data.getStringExtra("provice");
			String city = data.getStringExtra("city");
			String locStr = "";
			if (!TextUtils.isEmpty(provice)) {
				locStr += provice;
			}
			if (!TextUtils.isEmpty(city)) {
				locStr += "  " + city;
			}
			if (!TextUtils.isEmpty(locStr)) {
				tvArea.setText(locStr);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private File tempFile;
	private Bitmap bitmap;

	/**
	 * 裁剪图片方法实现
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the crop activity for a 1:1 frame scaled to 120 by 120 JPEG and returned inside the
		// result Intent, so no output file is involved.
		intent.setDataAndType(uri, "image/*");
		// 裁剪框的比例，1：1
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 去除人脸识别
		// 在返回的Intent中携带裁剪后的图片
		intent.putExtra("return-data", true);
		// 启动intent开始裁剪
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 上传头像到服务器
	 */
	private void upload(String actionUrl, Bitmap b) {
		// Must run off the main thread; the loading dialog and the final toast are posted to the
		// main thread around the blocking request.
		MyUtils.runInMainThread(new Runnable() {

			@Override
			public void run() {
				showLoadingDialog();
			}
		});
		String end = "/r/n";
		String Hyphens = "--";
		String boundary = "*****";
		final boolean isupdateImgs;
		boolean isupdateImg = false;
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			// 允许Input、Output，不使用Cache
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// 设置传送的method=POST
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// 设置DataOutputStream
			ds = new DataOutputStream(con.getOutputStream());
			// The request body is the JPEG at quality 88, followed by the end and boundary
			// strings.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 88, ds);
			ds.writeBytes(end);
			ds.writeBytes(Hyphens + boundary + Hyphens + end);
			ds.flush();
			ds.close();
			// 取得Response内容
			String stream2String = MyUtils.fromInputStream2String(
					con.getInputStream(), "utf-8");
			LogUtils.d("新icon图片路径: "+stream2String);
			// A non-empty response body counts as success and is taken as the new icon path; an
			// empty body counts as failure.
			if (!TextUtils.isEmpty(stream2String)) {
				isupdateImg = true;
				// With no current user the path is kept for the next Save; otherwise it is stored
				// on the user, saved to the database and the result is set at once.
				if (currentUser == null) {
					currentIconPath = stream2String;
				} else {
					currentUser.setIconPath(stream2String);
					DBManager.newInstance().getDbUtils()
							.saveOrUpdate(currentUser);
					System.out.println(currentUser.getIconPath());
					activity.setResult(resultCode);
				}
			} else {
				isupdateImg = false;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			isupdateImg = false;
		} finally {
			// The stream is closed again and the connection released on every path, including
			// after exceptions.
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		// Copied into a final variable so the anonymous Runnable below can capture it.
		isupdateImgs = isupdateImg;
		MyUtils.runInMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, isupdateImgs ? "上传头像成功" : "上传头像失败", Toast.LENGTH_SHORT)
						.show();

				// dismissLoadingDialog also drops the reference, so the next upload creates a new
				// dialog.
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 性别选择dialog
	 */
	private void openGenderChooseDialog() {
		// Button 1 writes "男" and button 2 writes "女", the exact strings bindUserInfo2Server maps
		// to gender codes.
		final ShareChooseDialog dialog = new ShareChooseDialog(getActivity(),
				R.layout.dialog_choose_bottom_gender);
		dialog.show();
		dialog.setButton1ClickListener(new OnClickListener() {
			public void onClick(View v) {
				tvGender.setText("男");
				dialog.dismiss();
			}
		});
		dialog.setButton2ClickListener(new OnClickListener() {
			public void onClick(View v) {
				tvGender.setText("女");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 出生日期选择
	 */
	@SuppressLint("SimpleDateFormat")
	private void openBirthdayChooseDialog() {
		// 只创建一次
		if (timePopupWindow == null) {
			// 创建打开选择时间的pop
			timePopupWindow = new TimePopupWindow(activity,
					TimePopupWindow.Type.YEAR_MONTH_DAY);
			// 选中时间的监听.
			timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					// Formats the picked date as yyyy-MM-dd, for example 5 March 1990 gives
					// "1990-03-05".
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					tvBirthday.setText(dateFormat.format(date));
				}
			});
		}
		
		System.out.println(timePopupWindow.isShowing());
		// Repeated clicks toggle the single lazily created popup; it opens at the bottom of the
		// fragment's view, preset to today.
		if (timePopupWindow.isShowing()) {
			timePopupWindow.dismiss();
		} else {
			// 在底部显示
			timePopupWindow.showAtLocation(this.getView(), Gravity.BOTTOM, 0, 0,
					new Date());
		}
	}
	
	@Override
	public void onDestroy() {
		// A popup that is still showing is dismissed and the reference cleared, so it is not left
		// on screen after the fragment is gone.
		if (timePopupWindow != null) {
			if (timePopupWindow.isShowing()) {
				timePopupWindow.dismiss();
			}
			timePopupWindow = null;
		}
		super.onDestroy();
	}

	/**
	 * qq 和 昵称 输入选择dialog
	 */
	private void openEditChooseDialogByQQAndNikename(String titleName,
			final TextView toTextView) {
		// Nickname and QQ share one dialog limited to 13 characters; QQ uses the phone keypad.
		// Existing text is prefilled with the cursor at its end, and saving an empty input leaves
		// the TextView unchanged.
		final EditQQAndNikenameChooseDialog dialog = new EditQQAndNikenameChooseDialog(
				activity, R.layout.dialog_choose_edit_to_qq_and_nikename, titleName);
		dialog.show();
		EditText editText = dialog.getEditText();
		//昵称和qq的长度不得超过13位
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
		//设置输入类型
		if (titleName.equals("QQ")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(titleName.equals("昵称")){
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		CharSequence cStr = toTextView.getText();
		if (!TextUtils.isEmpty(cStr)) {
			editText.setText(cStr);
			editText.setSelection(cStr.length());
		}
		dialog.onSaveButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = dialog.getEditText().getText().toString();
				if (!TextUtils.isEmpty(str)) {
					toTextView.setText(str.trim());
				}
				dialog.dismiss();
			}

		});
	}

	/**
	 * 手机号码输入选择dialog
	 */
	private void openEditChooseDialogByMoblie() {
		// Same account ID fallback as elsewhere; the dialog receives tvMoblie and the ID.
		String cAccountId;
		if (currentUser == null) {
			cAccountId = fromRegisterAccountID;
		} else {
			cAccountId = currentUser.getAccountID();
		}
		final EditPhoneNumberChooseDialog dialog = new EditPhoneNumberChooseDialog(
				activity, tvMoblie, cAccountId);
		dialog.show();
	}

	/**
	 * 跳转定位页面
	 */
	private void go2LocationAct() {
		// LocationAct's result comes back under LOCATION_EIDT_REQUEST with "provice" and "city"
		// extras.
		Intent intent = new Intent(activity, LocationAct.class);
		startActivityForResult(intent, LOCATION_EIDT_REQUEST);
	}

	/**
	 * 初始化控件
	 */
	private void findView(View view) {
		// top bar
		topBar = (NormalTopBar) view.findViewById(R.id.top_bar);
		// The back listener is this fragment, and onClick tells the back image apart from the
		// other views.
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setVisibility(View.VISIBLE);
		topBar.setActionTextVisibility(true);
		topBar.setActionText("保存");
		topBar.setActionTextBackgroundColor(MyUtils.getColor(R.color.white_fa));
		topBar.setActionTextColor(MyUtils.getColor(R.color.red_b4));
		topBar.setVisibility(View.VISIBLE);
		topBar.setTitle(R.string.top_title_fill_info);

		// The action text is the "保存" button; clicks on it reach bindUserInfo2Server through
		// onClick.
		topBarActionText = topBar.getActionText();

		topBarActionText.setEnabled(true);

		ivIcon = (ImageView) view.findViewById(R.id.fill_info_iv_icon);
		// 1.昵称
		btnNikename = view.findViewById(R.id.frag_fill_nikename_rl);
		// 2.性别
		btnGender = view.findViewById(R.id.frag_fill_gender_rl);
		// 3.出生年月
		btnBirthday = view.findViewById(R.id.frag_fill_birthday_rl);
		// 4.地区
		btnLocation = view.findViewById(R.id.frag_fill_area_rl);
		// 5.手机号码
		btnMoblie = view.findViewById(R.id.frag_fill_moblie_rl);
		// 6.qq号码
		btnQQ = view.findViewById(R.id.frag_fill_qq_rl);

		// 昵称
		tvNikename = (TextView) view.findViewById(R.id.frag_fill_nikename);
		// 性别
		tvGender = (TextView) view.findViewById(R.id.frag_fill_gender);
		// 出生年月
		tvBirthday = (TextView) view.findViewById(R.id.frag_fill_birthday);
		// 地区
		tvArea = (TextView) view.findViewById(R.id.frag_fill_area);
		// 手机号码
		tvMoblie = (TextView) view.findViewById(R.id.frag_fill_moblie);
		// qq号码
		tvQQ = (TextView) view.findViewById(R.id.frag_fill_qq);
	}

	/**
	 * 初始化监听事件
	 */
	private void setListener() {
		// The back button is not registered here because findView already does it.
		topBarActionText.setOnClickListener(this);
		ivIcon.setOnClickListener(this);
		btnNikename.setOnClickListener(this);
		btnGender.setOnClickListener(this);
		btnBirthday.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnMoblie.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
	}

	/**
	 * 加载框
	 */
	private LoadingDialog loadingDialog;

	/** 显示加载框 */
	private void showLoadingDialog() {
		// Created lazily, and show is skipped when the dialog is already visible.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/** 销毁加载框 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

}
