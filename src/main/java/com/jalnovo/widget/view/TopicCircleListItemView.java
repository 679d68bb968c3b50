/*
 * Shows one topic circle card with its image, name, a count line and an attent toggle, and keeps
 * the toggle and participant count in step with attent changes made elsewhere. bindTopic keeps the
 * bean as the card's state. attentTopic and cancelAttentTopic post requests, and the matching
 * events on the default EventBus update the bean and widgets of the card bound to that circle.
 * Registration happens at inflation and on attach and is dropped on detach.
 */
package com.jalnovo.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.TopicCircleListBean;
import com.jalnovo.bus.event.attention.TopicCircleAttendEvent;
import com.jalnovo.bus.event.attention.TopicCircleCancelEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class TopicCircleListItemView extends RelativeLayout {

	View cardView;
	private ImageView bgImage;
	private TextView personCountView;
	private TextView bgText;
	private View attentButton;

	TopicCircleListBean topicBean;

	public TopicCircleListItemView(Context context) {
		super(context);
		initView();
	}

	public TopicCircleListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// EventBus rejects registering a subscriber twice, so both this and onAttachedToWindow
		// check first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		inflate(getContext(), R.layout.list_item_top_recreation_item_list, this);
		cardView = findViewById(R.id.list_item_top_recreation_item_card_view);
		bgImage = (ImageView) findViewById(R.id.list_item_top_recreation_item_bg_img);
		bgText = (TextView) findViewById(R.id.list_item_top_recreation_item_bg_text);
		personCountView = (TextView) findViewById(R.id.list_item_top_recreation_item_persion_count);
		attentButton = findViewById(R.id.list_item_top_recreation_item_attent_btn);

	}

	private void attentTopic(final int topicID) {

		final User user = DBManager.getInstance().getUser();
		// Without a stored user the login screen opens instead of posting; the context must be a
		// BaseActvity for this cast.
		if (user == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity)getContext());
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		// The circle ID is sent under the AttentedAccountID key.
		params.put("AttentedAccountID", topicID);
		String url = "http://api.example/api/UserAttentionCir";
		HttpManager.post(url, params, new TopicAttentCallback(this, topicID));
	}

	final void cancelAttentTopic(final int topicID) {

		final User user = DBManager.getInstance().getUser();
		if (user == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity)getContext());
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		// Cancel sends the same circle ID under a different key, ComCirID.
		params.put("ComCirID", topicID);
		String url = "http://api.example/api/CannelAtteCir";
		HttpManager.post(url, params, new TopicCancelAttentCallback(this, topicID));

	}

	// gives the listener classes of this package access to attentTopic
	static void callAttentTopic(TopicCircleListItemView view, int topicID) {
		view.attentTopic(topicID);
	}

	@TargetApi(21)
	public void bindTopic(TopicCircleListBean topic) {
		// A null topic leaves the card exactly as it was.
		if (topic != null) {
			topicBean = topic;
			{
				// Reloads the image only when the stored tag differs from the new path, so
				// rebinding the same circle does not fetch it again.
				final String tag = (String) bgImage.getTag();
				if (TextUtils.isEmpty(tag)
						|| !tag.equals(topic.CircleImagePath)) {
					BitmapManager.loadThumbnail(bgImage, topic.CircleImagePath);
					bgImage.setTag(topic.CircleImagePath);
				}
			}
			bgText.setText(TextUtils.isEmpty(topic.ComCirName) ? ""
					: topic.ComCirName);
			// The count line is CommentCount followed directly by the formatted ParticipantCount.
			personCountView.setText(
					topic.CommentCount + "" + MyUtils.formatCount(topic.ParticipantCount)
							+ "");
			attentButton.setTag(topic.ComCirID);
			attentButton.setOnClickListener(new TopicAttentClickListener(this));

			// The selected state mirrors IsAttent: 1 selects the button, any other value deselects
			// it.
			if (topic.IsAttent == 1) {
				attentButton.setSelected(true);
			} else {
				attentButton.setSelected(false);
			}

			setOnClickListener(new TopicItemClickListener(this));
		}

	}

	@Subscribe
	public void onEventTopicCirAttened(TopicCircleAttendEvent event) {
		// Checks topicBean first because an event can arrive before bindTopic. The pre-increment
		// updates the bean before the text is built, so 120 participants show as 121, and this
		// count is written without formatCount.
		if (topicBean != null && event.getCircleID() == topicBean.ComCirID) {
			topicBean.IsAttent = 1;
			attentButton.setSelected(true);
			personCountView.setText(
					topicBean.CommentCount + ""
							+ ++topicBean.ParticipantCount
							+ "");
		}
	}

	@Subscribe
	public void onEventTopicCirCancelAttened(TopicCircleCancelEvent event) {
		// The matching card decrements the bean before building the text, e.g. 121 back to 120.
		if (topicBean != null && event.getCircleID() == topicBean.ComCirID) {
			topicBean.IsAttent = 0;
			attentButton.setSelected(false);
			personCountView.setText(
					topicBean.CommentCount + ""
							+ --topicBean.ParticipantCount
							+ "");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again a card that is attached once more after a detach.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops events reaching a card that is no longer attached.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
}
