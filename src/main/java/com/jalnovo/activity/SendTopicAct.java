/*
 * Lets the user write a topic or comment with text and up to three images, then hands the finished
 * RequestTopicBean off through EventBus. initData builds the request from Intent extras and starts
 * TopicSendService. The image slots open MultiImageSelectorActivity; onActivityResult reads the
 * returned paths, resets the slots, shows a progress dialog and runs CompressImagesTask on
 * ThreadManager. selectedPaths and the request's three image URIs describe the same images, and
 * clearImage removes one entry from each. submitTopic checks the content, the image rule for the
 * 随便说说 circle and the logged-in user before posting.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.R;
import com.jalnovo.bean.RequestTopicBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.LoadingDialog;
import com.jalnovo.multiimageselector.MultiImageSelectorActivity;
import com.jalnovo.service.TopicSendService;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 网友上传话题或者评论
 */
public class SendTopicAct extends SwipeBackActivity {
	private NewNormalTopBar topBar;
	private EditText contentEdit;
	View imageLayout1;
	View imageLayout2;
	View imageLayout3;

	ImageView firstImage;
	ImageView secondImage;
	ImageView thirdImage;
	View deleteButton1;
	View deleteButton2;
	View deleteButton3;
	RequestTopicBean request;
	ArrayList<String> selectedPaths;
	private LoadingDialog progressDialog;
	private String topicCircleName;// 话题所属的话题圈名称

	/**
	 * 图像数据压缩并转化成bitmap 100KB
	 */
	public static Bitmap compressBitmap(Bitmap temp) {
		// 将图片压缩到流中
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass is PNG, which is lossless and ignores the quality argument. The loop
		// re-encodes as JPEG only if that output is over the limit.
		temp.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩到原来的100% 存放到baos
		int options = 100;
		// Integer division makes the check work in whole kilobytes: 103,000 bytes gives 100 and
		// stops the loop, while 104,000 gives 101 and goes on. Qualities tried are 100, 90 and so
		// on down to 0; after the pass at 0, options becomes -10 and the loop ends whatever the
		// size.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否>100kb,大于继续压缩,直到质量降为0
			baos.reset(); // 清空baos
			temp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，已经存放到ByteArrayOutputStream中
			options -= 10;// 每次都减少10
		}
		// The input bitmap is recycled, so callers must not draw or reuse it after this call; the
		// result is a new decode of the compressed bytes.
		temp.recycle(); // 自由选择是否进行回收
		// 把压缩后的数据存放到ByteArrayInputStream中
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bm = BitmapFactory.decodeStream(bais, null, null);
		return bm;
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		// All three image views open the same selector, which returns the whole selection; each
		// delete button clears only its own slot.
		switch (v.getId()) {
		case R.id.act_send_topic_img1:
		case R.id.act_send_topic_img2:
		case R.id.act_send_topic_img3:
			openImageSelector();
			break;
		case R.id.act_send_topic_delete_img1:
			clearImage(1);
			break;
		case R.id.act_send_topic_delete_img2:
			clearImage(2);
			break;
		case R.id.act_send_topic_delete_img3:
			clearImage(3);
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action:
			submitTopic();
			break;

		default:
			break;
		}
	}

	/**
	 * The index to remove from selectedPaths is worked out from the list size and the other slots
	 * rather than stored, so the list must stay in step with the filled slots.
	 */
	private void clearImage(int index) {
		switch (index) {
		case 1:
			request.setUploadImageUri1(null);
			deleteButton1.setVisibility(View.INVISIBLE);
			firstImage.setImageResource(R.drawable.social_btn_picadd);
			selectedPaths.remove(0);
			// The cleared slot is collapsed only while another slot is still visible, so at least
			// one add placeholder stays on screen.
			if (imageLayout3.getVisibility() == View.VISIBLE) {
				imageLayout1.setVisibility(View.GONE);
			} else if (imageLayout2.getVisibility() == View.VISIBLE) {
				imageLayout1.setVisibility(View.GONE);
			}
			break;
		case 2:
			request.setUploadImageUri2(null);
			deleteButton2.setVisibility(View.INVISIBLE);
			secondImage.setImageResource(R.drawable.social_btn_picadd);
			// With one path left, or slot 1 already empty, slot 2's path sits at index 0;
			// otherwise slot 1's path comes first and slot 2's is at index 1.
			if (selectedPaths.size() == 1 || request.getUploadImageUri1() == null) {
				selectedPaths.remove(0);
			} else {
				selectedPaths.remove(1);
			}
			if (imageLayout1.getVisibility() == View.VISIBLE) {
				imageLayout2.setVisibility(View.GONE);
			} else if (imageLayout3.getVisibility() == View.VISIBLE) {
				imageLayout2.setVisibility(View.GONE);
			}
			break;
		case 3:
			request.setUploadImageUri3(null);
			deleteButton3.setVisibility(View.INVISIBLE);
			thirdImage.setImageResource(R.drawable.social_btn_picadd);
			// Slot 3's path is taken as the last entry: index 0 for one path, 1 for two, 2
			// otherwise.
			if (selectedPaths.size() == 1) {
				selectedPaths.remove(0);
			} else if (selectedPaths.size() == 2) {
				selectedPaths.remove(1);
			} else {
				selectedPaths.remove(2);
			}
			if (imageLayout1.getVisibility() == View.VISIBLE) {
				imageLayout3.setVisibility(View.GONE);
			} else if (imageLayout2.getVisibility() == View.VISIBLE) {
				imageLayout3.setVisibility(View.GONE);
			}
			break;
		}
	}

	private void submitTopic() {
		String content = contentEdit.getText().toString();
		// Only an empty string is rejected; text made only of spaces passes TextUtils.isEmpty.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "话题内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//随便说说话题必须上传图片
		if ("随便说说".equals(topicCircleName)) {
			// initData falls back to 随便说说 whenever no name extra is given and typeId is outside 1
			// to 5, so such posts need at least one of the three image URIs set.
			if (request.getUploadImageUri1() == null && request.getUploadImageUri2() == null
					&& request.getUploadImageUri3() == null) {
				Toast.makeText(this, "必须至少上传一张图片", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		User user = DBManager.getInstance().getCurrentUser();
		// A missing user stops submission before the request is filled in, so nothing is posted.
		if (user == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		request.setContent(content);
		request.setAccountId(user.getAccountID());
		// The request object is posted as it is and the screen closes at once; the send is left to
		// whatever EventBus subscriber takes RequestTopicBean.
		EventBus.getDefault().post(request);
		onBackPressed();
	}

	private void openImageSelector() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照

		intent.putExtra("show_camera", true);

		// 设置模式

		intent.putExtra("select_count_mode", 1);

		// 默认选择

		if (selectedPaths != null && selectedPaths.size() > 0) {

			intent.putExtra("default_list", selectedPaths);

		}

		// Request code 2 is the one onActivityResult checks for the selector result.
		startActivityForResult(intent, 2);
	}

	/**
	 * The dialog is built on first use and reused until dismissProgress drops it; show is skipped
	 * if it is already up.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, "正在处理中...");
			progressDialog.setCanceledOnTouchOutside(true);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Nulling the field makes the next showProgress build a new dialog.
			progressDialog = null;
		}
	}

	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("发表话题");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionTextVisibility(true);
		topBar.setActionText("发表");
		topBar.setOnActionListener(this);
	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.act_send_topic_content_edit);
		imageLayout1 = findViewById(R.id.act_send_topic_img1_rl);
		imageLayout2 = findViewById(R.id.act_send_topic_img2_rl);
		imageLayout3 = findViewById(R.id.act_send_topic_img3_rl);
		firstImage = (ImageView) findViewById(R.id.act_send_topic_img1);
		secondImage = (ImageView) findViewById(R.id.act_send_topic_img2);
		thirdImage = (ImageView) findViewById(R.id.act_send_topic_img3);
		deleteButton1 = findViewById(R.id.act_send_topic_delete_img1);
		deleteButton2 = findViewById(R.id.act_send_topic_delete_img2);
		deleteButton3 = findViewById(R.id.act_send_topic_delete_img3);
	}

	private void bindListeners() {
		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
		thirdImage.setOnClickListener(this);
		deleteButton1.setOnClickListener(this);
		deleteButton2.setOnClickListener(this);
		deleteButton3.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_send_topic);
		initTopBar();
		initViews();
		bindListeners();
	}

	@Override
	protected void initData() {
		request = new RequestTopicBean();
		Intent intent = getIntent();
		// With no Intent the request gets -1 for type and id, the service is not started and
		// topicCircleName stays null, so submitTopic's image rule does not apply.
		if (intent == null) {
			request.setObjectType(-1);
			request.setObjectId(-1);
			return;
		}
		startService(new Intent(this, TopicSendService.class));
		int typeId = intent.getIntExtra("typeId", -1);
		// Any typeId of 1 or more counts as a comment; the -1 default or 0 counts as a topic.
		if (typeId >= 1) {
			topBar.setTitle("发表评论");
		} else {
			topBar.setTitle("发表话题");
		}
		int objectId = intent.getIntExtra("objectId", -1);
		int topicCircleId = intent.getIntExtra("topicCircleId", -1);
		topicCircleName = intent.getStringExtra("topicCircleName");
		// A name passed in the Intent wins; otherwise typeId picks the circle name, e.g. typeId 3
		// gives 明星热议 and -1 gives 随便说说.
		if (TextUtils.isEmpty(topicCircleName)) {
			// objectType
			switch (typeId) {
			case 1:
				topicCircleName = "觅友点评";
				break;
			case 2:
				topicCircleName = "影视同期声";
				break;
			case 3:
				topicCircleName = "明星热议";
				break;
			case 4:
				topicCircleName = "专题部落";
				break;
			case 5:
				topicCircleName = "下一站";
				break;
			default:
				topicCircleName = "随便说说";
				break;
			}
		}
		TextView textView = (TextView) findViewById(R.id.act_send_topic_is_add_2_topic_circle_name);
		textView.setText(topicCircleName);
		request.setObjectType(typeId);
		request.setObjectId(objectId);
		request.setTopicCircleID(topicCircleId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The returned list replaces selectedPaths outright; a null list leaves the
					// field null and skips the slot reset.
					selectedPaths = data.getStringArrayListExtra("select_result");
					if (selectedPaths == null) {
						return;
					}
					showProgress();
					// The slots are reset to one empty first slot with the other two collapsed
					// before the background task starts.
					deleteButton1.setVisibility(View.INVISIBLE);
					firstImage.setImageResource(R.drawable.social_btn_picadd);
					imageLayout1.setVisibility(View.VISIBLE);
					imageLayout2.setVisibility(View.GONE);
					imageLayout3.setVisibility(View.GONE);
					ThreadManager.getInstance().execute(new CompressImagesTask(this));
				}
			}
		}
		// super is called for every result, including other request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionReporter.report(43, 35);
	}
}
