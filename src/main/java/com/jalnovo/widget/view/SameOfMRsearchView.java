/*
 * Shows one movie (type 1) or actor (any other type) search result: a cover, a name, a one-line
 * list of actors or productions, a date or birth place and a goods text. bindData fits as many
 * ';'-separated names as the line allows by measuring them in actorsView itself, and reduces type
 * 1 dates to the year. It then sets a click listener that opens the movie or actor page, and hides
 * the divider on the last row.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SameOfMRsearchView extends RelativeLayout {

	private View rootView = null;
	private Context context = null;
	private ImageView coverImage = null;
	private TextView nameView = null;
	private TextView actorsView = null;
	private TextView dateView = null;
	private TextView goodsView = null;
	private View dividerView = null;

	public SameOfMRsearchView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SameOfMRsearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 单个字符长度
	 */
	public float measureChar(TextView v, char ch) {
		v.setText(String.valueOf(ch));
		v.measure(0, 0);
		return v.getMeasuredWidth();
	}

	/**
	 * 字符串长度
	 */
	public float measureText(TextView v, String text) {
		// Sum of single-character widths, each measured separately through measureChar.
		float width = 0;
		for (int i = 0; i < text.length(); i++) {

			width += measureChar(v, text.charAt(i));
		}
		return width;
	}

	public void initView() {
		rootView = View.inflate(context, R.layout.view_same_of_movie_actor_search,
				this);
		coverImage = (ImageView) rootView.findViewById(R.id.production_or_name_img);
		nameView = (TextView) rootView.findViewById(R.id.production_or_name);
		actorsView = (TextView) rootView.findViewById(R.id.actors_or_productions);
		dateView = (TextView) rootView.findViewById(R.id.date_or_birthLocation);
		goodsView = (TextView) rootView.findViewById(R.id.similar_goods);
		dividerView = rootView.findViewById(R.id.dimens_line);
	}

	public void bindData(String coverImagePath, String moveOrActorName,
			String actorsOrProductions, String dateOrBirthLocation,
			String goodsText, final int type, final int id, int position,
			int count, final BaseActvity activity) {
		// 加载图片
		BitmapManager.loadThumbnail(coverImage, coverImagePath);

		if (!TextUtils.isEmpty(goodsText)) {
			String appendText = "";
			if (type == 1) {
				appendText = "";
			} else {
				appendText = "";
			}
			goodsText = goodsText + appendText;
		}

		if (!TextUtils.isEmpty(actorsOrProductions)) {
			String appendText = "";
			if (type == 1) {
				appendText = "";
			} else {
				appendText = "";
			}

			String[] array = actorsOrProductions.split(";");

			// Width available to the names line: the window width minus 105dip.
			int w = BaseActvity.windowWidth - MyUtils.dip2px(105);

			// only as many names as fit into one line are shown
			String textShowed = "";
			// The prefix width counts toward the line before any name is added.
			int width = (int) measureText(actorsView, appendText + "");
			// Names are added in order until one would overflow w or an empty segment appears.
			// Example with w = 600 and names 250, 250 and 200 wide: the first two fit (500), the
			// third would reach 700 and ends the loop.
			for (int i = 0; array != null && i < array.length; i++) {
				String str = array[i];
				if (!TextUtils.isEmpty(str)) {
					if (type == 1) {
						// Type 1 names are separated by a trailing space.
						str = str + " ";
					} else {
						str = "" + str + "";
					}
					int len = (int) measureText(actorsView, str);
					if (width + len > w) {
						break;
					}
					width = width + len;
					textShowed += str;
				} else {
					break;
				}

			}
			if (!TextUtils.isEmpty(textShowed)) {
				textShowed = appendText + textShowed + "";
			}
			// If the first name is already too wide, the result is empty and the line shows
			// nothing.
			actorsOrProductions = textShowed;
		} else {
			actorsOrProductions = "";
		}
		actorsView.setText(actorsOrProductions);

		if (!TextUtils.isEmpty(dateOrBirthLocation)) {
			String appendText = "";
			if (type == 1) {
				appendText = "";
			} else {
				appendText = "";
			}
			// For type 1 the value is parsed as "yyyy-MM-dd HH:mm:ss", formatted back, cut to its
			// first five characters and stripped of '-', leaving the year: 2015-06-12 00:00:00
			// gives "2015-", then "2015". On a parse failure the raw string is kept.
			if (type == 1) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = formatter.parse(dateOrBirthLocation.replace("", " "));
					dateOrBirthLocation = formatter.format(date).substring(0, 5)
							.replace("-", "");
					LogUtils.debug("date_or_birthLocation = " + dateOrBirthLocation);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dateOrBirthLocation = appendText + dateOrBirthLocation;
		}

		nameView.setText(moveOrActorName);
		dateView.setText(dateOrBirthLocation);
		goodsView.setText(goodsText);

		// A new listener per binding carries this row's type and id.
		rootView.setOnClickListener(new SearchResultClickListener(this, type, id, activity));

		// Only the last row, at position count − 1, hides its divider.
		if (position == count - 1) {
			dividerView.setVisibility(View.GONE);
		} else {
			dividerView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 打开影视(type 1)或明星(type 2)的详情
	 */
	static class SearchResultClickListener implements View.OnClickListener {
		private int type;
		private int id;
		private BaseActvity activity;

		SearchResultClickListener(SameOfMRsearchView view, int type, int id, BaseActvity activity) {
			this.type = type;
			this.id = id;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Type 1 opens the movie page; any other type opens the actor page.
			if (type == 1) {
				SkipPageManager.toMovieAct(activity, id);
			} else {
				SkipPageManager.toActorsAct(activity, id);
			}
		}
	}
}
