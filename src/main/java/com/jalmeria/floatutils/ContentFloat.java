/*
 * Builds the weather panel's views in code and hands out the pieces other code fills in.
 * createView stacks a title bar over a vertical column of four weighted sections: weather, dress
 * advice, navigation and news. Public factory methods make the rows, texts, dividers, second-level
 * pages and theme picker that callers insert into those sections. Views a caller must reach later
 * get fixed integer ids from the constants below, so the caller finds them with findViewById and
 * sets their text or listeners. Sizes go through DensityUtil.dip2px, and three of them are cached
 * in static fields after the first call.
 */
package com.jalmeria.floatutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.VolleyTool;
import com.jalmeria.utils.DensityUtil;
import com.jalmeria.utils.ImageUtils;
import com.jalmeria.utils.PreferenceUtils;

/**
 * 为视图创建界面
 * 包含不同界面的模式
 */
public class ContentFloat {

	/**
	 * Panel height in dp, turned into pixels only through getContentHeight.
	 */
	public static final int CONTENT_HEIGHT = 360;

	/**
	 * Panel width in dp, turned into pixels only through getContentWidth.
	 */
	public static final int CONTENT_WIDTH = 280;

	/** 导航点的id */
	public static final int NAVI_ID = 3;

	/** 新闻点的id */
	public static final int NEWS_ID = 4;

	/** 穿衣建议的id */
	public static final int DRESS_CONTENT_ID = 5;

	/** 位置显示的id */
	public static final int LOCATE_TEXT_ID = 6;

	/** 气温 */
	public static final int TEMPERATURE_ID = 8;

	/**
	 * These ids are set with setId on views built here, so callers can locate them with
	 * findViewById; that call returns the first match in the searched tree, so a lookup only
	 * reaches the intended view if the id is unique below the view it starts from.
	 */
	public static final int WEATHER_ID = 9;

	public static final int WIND_ID = 10;

	public static final int MORE_ID = 11;

	public static final int WEEKDAY_ID = 12;

	public static final int DATE_ID = 13;

	public static final int AIR_ID = 14;

	public static final int BACK_ID = 16;

	public static final int MORE_LOCATION_ID = 17;

	public static final int MORE_WEEKDAY_ID = 18;

	public static final int MORE_DATE_ID = 19;

	public static final int MORE_WEATHER_ID = 20;

	public static final int MORE_TEMPERATURE_ID = 21;

	public static final int MORE_WIND_ID = 22;

	public static final int MORE_SEARCH_ID = 23;

	public static final int MORE_EDIT_ID = 24;

	public static final int MORE_RESULT_ID = 25;

	/** 更多的内容显示 */
	public static final int MORE_CONTENT_ID = 26;

	/** 更多中使用自动定位 */
	public static final int MORE_SEARCH_LOCATE_ID = 27;

	/**
	 * Id of the settings icon in createView's title bar, which lets a caller attach a click
	 * listener to it.
	 */
	public static final int SETTING_ID = 28;

	public static final int MORE_SETTING_HIDE_ID = 29;

	public static final int MORE_SEARCH_PROGRESS_ID = 30;

	public static final int MORE_SETTING_THEME_ID = 31;

	/** progress 在右上角 */
	public static final int LOCATE_PROGRESS_ID = 31;

	/**
	 * Ids of the news text and the refresh button in a row from getRefreshLine; every such row
	 * reuses both ids, so a lookup must start from that row, not from the whole news section.
	 */
	public static final int FRESH_LINE_NEWS_ID = 32;

	public static final int FRESH_LINE_BTN_ID = 33;

	/** 主题的背景图 */
	public static final int THEME_BLOCK_IMAGE_ID = 34;

	public static final int THEME_BLOCK_CHECK_ID = 35;

	/**
	 * getThemeButton gives this id to both the cancel and the confirm button, so the id alone does
	 * not tell the two apart.
	 */
	public static final int THEME_BLOCK_SURE_ID = 36;
	
	/**
	 * Id of the weather section, whose background is the theme image; finding it lets a caller
	 * replace that background.
	 */
	public static final int WEATHER_CONTENT_ID = 37;

	/** 最外层主要组成结构 */
	private static final int WEATHER_WEIGHT = 9;

	/**
	 * Section heights are shared by weight: weather 9, dress advice 4 (a literal in
	 * addDressAdvice), navigation 6 and news 9, 28 in all. In a 360 dp column the weather section
	 * gets 9/28 of it, about 116 dp, and navigation 6/28, about 77 dp.
	 */
	private static final int NAVIGATION_WEIGHT = 6;

	private static final int NEWS_WEIGHT = 9;

	/**
	 * Weight of the right column in the weather row against the left column's literal 5. With 270
	 * px left after padding and margins, the left column gets 5/9 of it (150 px) and the right
	 * column 4/9 (120 px).
	 */
	private static final int WEATHER_TEXT_WEIGHT = 4;

	/**
	 * The three cached sizes use -1 to mean "not computed yet". The first call fills each one
	 * using that call's Context, and every later call returns that value even if it passes a
	 * Context with a different density.
	 */
	private static int mContentWidth = -1;

	private static int mContentHeight = -1;

	private static int mDefaultHPadding = -1;

	/**
	 * Returns a FrameLayout holding the four-section column and, added after it, the title bar.
	 * FrameLayout draws later children on top and places these at the top left, so the title bar
	 * overlaps the upper left corner of the weather section.
	 */
	public static View createView(Context context) {

		// 最外层容器
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 内容容器
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		root.addView(content);
		// 顶部信息栏
		LinearLayout title = new LinearLayout(context);
		title.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title.setOrientation(LinearLayout.HORIZONTAL);
		int padding = DensityUtil.dip2px(context, 5);
		int padding2 = DensityUtil.dip2px(context, 3);
		title.setPadding(padding2, padding, padding2, padding);
		root.addView(title);

		// 添加上方天气的信息显示界面
		addWeatherContent(context, content);
		// 添加穿衣指数界面
		addDressAdvice(context, content);
		// 添加底部导航界面
		addNavigationContent(context, content);
		// 添加底部新闻界面
		addNewsContent(context, content);
		
		//标题头添加
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ScaleType.CENTER);
		// SETTING_ID lets callers find this icon and make it clickable.
		imageView.setImageBitmap(ImageUtils.getImageFromAssets(context, "setting.png"));
		imageView.setId(SETTING_ID);
		imageView.setPadding(0, 0, DensityUtil.dip2px(context, 2), 0);
		
		title.addView(imageView);
		
		ImageView titleImageView = new ImageView(context);
		// MATCH_PARENT height makes the title image as tall as the bar, and the settings icon
		// beside it sets that height.
		titleImageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		titleImageView.setScaleType(ScaleType.CENTER);
		titleImageView.setImageBitmap(ImageUtils.getImageFromAssets(context, "title.png"));
		title.addView(titleImageView);
		return root;
	}

	/**
	 * Returns 12 dp in pixels. The weather row, dress advice, navigation and news sections all use
	 * it as their horizontal padding, so their contents start at the same x.
	 */
	private static int getDefaultHPadding(Context context) {
		if (mDefaultHPadding == -1) {
			mDefaultHPadding = DensityUtil.dip2px(context, 12);
		}
		return mDefaultHPadding;
	}

	/**
	 * Returns CONTENT_HEIGHT in pixels, cached the same way as the width below.
	 */
	public static int getContentHeight(Context context) {
		if (mContentHeight == -1) {
			mContentHeight = DensityUtil.dip2px(context, CONTENT_HEIGHT);
		}
		return mContentHeight;
	}

	/**
	 * This is cached like the padding: CONTENT_WIDTH of 280 dp becomes 840 px at density 3.0.
	 */
	public static int getContentWidth(Context context) {
		if (mContentWidth == -1) {
			mContentWidth = DensityUtil.dip2px(context, CONTENT_WIDTH);
		}
		return mContentWidth;
	}

	/**
	 * Builds the themed weather section. It has a location bar in the top right and a row below
	 * it. The row's left column holds temperature, weather, wind and the "more" link. Its right
	 * column holds a spacer above the weekday, the date and the air-quality line. The finished
	 * section is appended to parent with LinearLayout weight params.
	 */
	private static void addWeatherContent(Context context, ViewGroup parent) {
		RelativeLayout weather = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, WEATHER_WEIGHT);
		weather.setLayoutParams(params);
		
		//设置背景图
		Bitmap back = ImageUtils.getImageFromAssets(context, PreferenceUtils.getThemeName(context));
		Drawable backDrawable = new BitmapDrawable(context.getResources(), back);
		backDrawable.setBounds(0, 0, back.getWidth(), back.getHeight());
		weather.setBackgroundDrawable(backDrawable);
		weather.setId(WEATHER_CONTENT_ID);
		
		// 天气界面右上方显示 当前位置
		LinearLayout locate = new LinearLayout(context);
		locate.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_RIGHT with no vertical rule puts the location bar in the top right corner
		// of the section.
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		locate.setLayoutParams(params2);
		int padding = DensityUtil.dip2px(context, 12);
		locate.setPadding(padding, padding,
				DensityUtil.dip2px(context, 12), 0);
		weather.addView(locate);
		

		// 天气内容容器
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 8 dp bottom margin keeps the weather row off the section's lower edge.
		params3.setMargins(0, 0, 0,
				DensityUtil.dip2px(context, 8));
		content.setLayoutParams(params3);
		content.setPadding(getDefaultHPadding(context), 0,
				getDefaultHPadding(context), 0);
		weather.addView(content);

		
		
		TextView locateText = new TextView(context);
		LayoutParams params4 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		locateText.setLayoutParams(params4);
		locateText.setTextColor(Color.WHITE);
		locateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		locateText.setId(LOCATE_TEXT_ID);
		// 添加图标
		Bitmap locateIcon = ImageUtils.getImageFromAssets(context, "locate.png");
		Drawable drawable2 = new BitmapDrawable(context.getResources(),
				locateIcon);
		// setCompoundDrawables draws a drawable with the bounds it already has, so without this
		// setBounds the icon would have zero size and stay invisible.
		drawable2.setBounds(0, 0, locateIcon.getWidth(), locateIcon.getHeight());
		// Only the right slot is filled, so the locate icon appears after the place name.
		locateText.setCompoundDrawables(null, null, drawable2, null);
		locateText.setCompoundDrawablePadding(DensityUtil
				.dip2px(context, 5));
		
		// The shared state drawable lists only the pressed state, so the label is transparent
		// until it is pressed and then shows a blue background.
		locateText.setBackgroundDrawable(getStateDrawable());
		locate.addView(locateText);
		
		// This wrapper takes the row's height minus 6 dp of padding top and bottom, and centres
		// the 12 dp spinner inside it next to the place name.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		int padding3 = DensityUtil.dip2px(context, 6);
		relativeLayout.setPadding(0, padding3, 0, padding3);
		locate.addView(relativeLayout);
		
		ProgressBar progressBar = new ProgressBar(context);
		int size = DensityUtil.dip2px(context, 12);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(size, size);
		progressBar.setLayoutParams(params5);
		// The rule is added after setLayoutParams, but it is the same params object and is read at
		// layout time, so the centring still applies.
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setId(LOCATE_PROGRESS_ID);
		relativeLayout.addView(progressBar);
		
		// 天气左下角 天气容器
		RelativeLayout leftContent = new RelativeLayout(context);
		// Left column weight 5 with a 15 dp right margin; the right column adds 8 dp of left
		// margin, so the columns are 23 dp apart.
		LinearLayout.LayoutParams params2_1 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 5);
		params2_1.setMargins(0, 0, DensityUtil.dip2px(context, 15), 0);
		leftContent.setLayoutParams(params2_1);
		content.addView(leftContent);

		// 天气右容器
		LinearLayout rightContent = new LinearLayout(context);
		LinearLayout.LayoutParams params2_2 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, WEATHER_TEXT_WEIGHT);
		params2_2.setMargins(DensityUtil.dip2px(context, 8), 0, 0, 0);
		rightContent.setLayoutParams(params2_2);
		rightContent.setOrientation(LinearLayout.VERTICAL);
		content.addView(rightContent);

		// 气温相关信息
		RelativeLayout tempLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params3_2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// ALIGN_PARENT_BOTTOM pins the temperature block to the bottom of the left column.
		params3_2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tempLayout.setLayoutParams(params3_2);
		tempLayout.setPadding(0, 0, 0, 0);
		leftContent.addView(tempLayout);

		// 气温数值
		TextView temperature = new TextView(context);
		RelativeLayout.LayoutParams params4_1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params4_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The negative 2 dp bottom margin pulls the weather text, which is laid out BELOW this
		// view, slightly closer to the large temperature digits.
		params4_1.setMargins(0, 0, 0,
				DensityUtil.dip2px(context, -2));
		temperature.setLayoutParams(params4_1);
		temperature.setTextColor(Color.WHITE);
		temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		temperature.setTypeface(Typeface.DEFAULT_BOLD);
		temperature.setId(TEMPERATURE_ID);
		// The 35 dp left padding indents only the temperature digits; the weather and wind lines
		// below still start at the left edge.
		temperature.setPadding(DensityUtil.dip2px(context, 35), 0, 0, 0);
		tempLayout.addView(temperature);

		// 气温下方 天气描述
		TextView weatherText = new TextView(context);
		RelativeLayout.LayoutParams params5_1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// BELOW and ALIGN_PARENT_LEFT resolve only because the temperature view is a sibling in
		// the same RelativeLayout; the anchor is matched by the id set on it.
		params5_1.addRule(RelativeLayout.BELOW, TEMPERATURE_ID);
		params5_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		weatherText.setLayoutParams(params5_1);
		weatherText.setTextColor(Color.WHITE);
		weatherText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		weatherText.setId(WEATHER_ID);
		tempLayout.addView(weatherText);
		

		// 风向温度
		TextView wind = new TextView(context);
		RelativeLayout.LayoutParams params5_2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5_2.addRule(RelativeLayout.BELOW, WEATHER_ID);
		params5_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The 12 dp right margin is the gap between the wind text and the "more" link, which is
		// placed RIGHT_OF it.
		int margin = DensityUtil.dip2px(context, 12);
		params5_2.setMargins(0, 0, margin, 0);
		wind.setLayoutParams(params5_2);
		wind.setTextColor(Color.WHITE);
		wind.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		wind.setGravity(Gravity.CENTER_HORIZONTAL);
		wind.setId(WIND_ID);
		tempLayout.addView(wind);

		// 天气下 更多内容
		TextView more = new TextView(context);
		more.setId(MORE_ID);
		RelativeLayout.LayoutParams params5_3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 与风向文字的基线对齐
		params5_3.addRule(RelativeLayout.ALIGN_BASELINE, WIND_ID);
		// 放在风向文字右侧
		params5_3.addRule(RelativeLayout.RIGHT_OF, WIND_ID);
		more.setLayoutParams(params5_3);
		more.setTextColor(Color.WHITE);
		more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		more.setText("查看更多");
		// The link gets the pressed-only highlight, and MORE_ID lets a caller attach its click
		// listener.
		more.setBackgroundDrawable(getStateDrawable());
		tempLayout.addView(more);

		// 占住rightConent 一半的位置 优化显示效果
		View view = new View(context);
		// Invisible views still take up space. With zero height and weight 1 this spacer takes all
		// spare height in the right column and pushes the date block to the bottom.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 0, 1));
		view.setVisibility(View.INVISIBLE);
		rightContent.addView(view);

		// 天气日期部分
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 星期几显示
		TextView weekday = new TextView(context);
		RelativeLayout.LayoutParams params5_0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5_0.addRule(RelativeLayout.ALIGN_BASELINE, TEMPERATURE_ID);
		weekday.setLayoutParams(params5_0);
		weekday.setTextColor(Color.WHITE);
		weekday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		weekday.setId(WEEKDAY_ID);
		layout.addView(weekday);

		// 日期
		TextView dateTextView = new TextView(context);
		RelativeLayout.LayoutParams params5_5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The date is right aligned on the same baseline as the weekday, so the two read as one
		// line.
		params5_5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params5_5.addRule(RelativeLayout.ALIGN_BASELINE, WEEKDAY_ID);
		dateTextView.setLayoutParams(params5_5);
		dateTextView.setTextColor(Color.WHITE);
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		dateTextView.setId(DATE_ID);
		layout.addView(dateTextView);

		// 空气质量显示
		LinearLayout airLayout = new LinearLayout(context);
		airLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams params5_6 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params5_6.addRule(RelativeLayout.BELOW, DATE_ID);
		params5_6.addRule(RelativeLayout.ALIGN_BASELINE, WEATHER_ID);
		airLayout.setLayoutParams(params5_6);
		layout.addView(airLayout);

		TextView airTitle = new TextView(context);
		airTitle.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		airTitle.setTextColor(Color.WHITE);
		airTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		airTitle.setGravity(Gravity.BOTTOM);
		airTitle.setText("空气质量：");
		airTitle.setPadding(0, 0, 0, 0);
		airLayout.addView(airTitle);

		TextView quality = new TextView(context);
		// Width 0 with weight 1 lets the quality badge fill the rest of the line after the fixed
		// "空气质量：" label.
		quality.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		quality.setBackgroundColor(Color.YELLOW);
		quality.setTextColor(Color.BLACK);
		quality.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		quality.setId(AIR_ID);
		quality.setGravity(Gravity.CENTER);
		airLayout.addView(quality);

		// 将日期部分加入rightContent中，作为右侧的最下方内容
		rightContent.addView(layout);

		// The section is appended only after all its children exist. Its params are LinearLayout
		// params with zero height and weight, so parent must be a LinearLayout.
		parent.addView(weather);
	}

	// 穿衣指数显示界面
	private static void addDressAdvice(Context context, ViewGroup parent) {
		LinearLayout dressAdvice = new LinearLayout(context);
		// Weight 4 of the 28 shared with the other sections; the 3 dp vertical padding sits inside
		// that share.
		dressAdvice.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 4));
		dressAdvice.setBackgroundColor(Color.rgb(50, 58, 69));
		dressAdvice.setOrientation(LinearLayout.HORIZONTAL);
		int padding = DensityUtil.dip2px(context, 3);
		dressAdvice.setPadding(getDefaultHPadding(context), padding, getDefaultHPadding(context), padding);

		TextView title = new TextView(context);
		title.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title.setGravity(Gravity.TOP);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		title.setTextColor(Color.WHITE);
		title.setText("穿衣指数：");
		dressAdvice.addView(title);

		TextView content = new TextView(context);
		// Width 0 with weight 1 gives the advice text the width left after the title, so long
		// advice wraps under itself and not under the title.
		content.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		content.setTextColor(Color.WHITE);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		content.setId(DRESS_CONTENT_ID);
		content.setGravity(Gravity.TOP);
		dressAdvice.addView(content);

		parent.addView(dressAdvice);
	}

	/**
	 * Appends an empty, centred, vertical navigation section; callers find it by NAVI_ID and fill
	 * it with rows from naviRow.
	 */
	private static void addNavigationContent(Context context, ViewGroup parent) {
		// 导航视图
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, NAVIGATION_WEIGHT));
		layout.setId(NAVI_ID);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		int padding = getDefaultHPadding(context);
		int padding2 = DensityUtil.dip2px(context, 3);
		layout.setPadding(padding, padding2, padding, padding2);
		parent.addView(layout);
	}

	// 底部新闻显示界面
	private static void addNewsContent(Context context, ViewGroup parent) {
		// 添加新闻Layout
		LinearLayout news = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, NEWS_WEIGHT);
		news.setLayoutParams(params);
		news.setOrientation(LinearLayout.VERTICAL);
		news.setGravity(Gravity.CENTER);
		news.setId(NEWS_ID);
		news.setBackgroundColor(Color.WHITE);

		// 左右内边距
		int padding = getDefaultHPadding(context);
		news.setPadding(padding, 0, padding, 0);
		parent.addView(news);
	}

	// 基础文字样式
	private static TextView baseText(Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(getStateColor(Color.rgb(50, 50, 50)));
		return textView;
	}

	
	/**
	 * A new drawable is built on each call. StateListDrawable needs its own instance for each view
	 * because its current state follows the view it is attached to.
	 */
	private static StateListDrawable getStateDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(36, 109, 165)));
		return drawable;
	}
	
	/**
	 * ColorStateList uses the first entry whose states match. The pressed entry comes first and
	 * the not-pressed entry covers every other case, so the text is blue (36, 109, 165) only while
	 * pressed and originColor otherwise.
	 */
	private static ColorStateList getStateColor(int originColor) {
		int[][] pressedStates =  { 
			       new int[] { android.R.attr.state_pressed }, 
			       new int[] { -android.R.attr.state_pressed } 
			   };
		int[] pressedColors = {Color.rgb(36, 109, 165), originColor};
		ColorStateList stateList = new ColorStateList(pressedStates, pressedColors);
		return stateList;
	}
	
	/**
	 * Zero height and weight 1 make every news line added to the news section an equal share of
	 * its height; with three lines each gets a third.
	 */
	public static TextView newsText(Context context) {
		TextView textView = baseText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		return textView;
	}

	/**
	 * Returns one news row sized like a newsText line. The headline is on the left, and a "换一批"
	 * button with the refresh icon is on the right.
	 */
	public static View getRefreshLine(Context context) {
		// 最外层的容器为relativeLayout
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		
		// 使用textView来显示新闻
		TextView news = baseText(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		news.setLayoutParams(layoutParams);
		news.setId(FRESH_LINE_NEWS_ID);
		relativeLayout.addView(news);

		// 使用textView添加再刷新按钮
		TextView fresh = new TextView(context);
		RelativeLayout.LayoutParams freshParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		freshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fresh.setLayoutParams(freshParams);
		fresh.setGravity(Gravity.CENTER_VERTICAL);
		fresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		fresh.setTextColor(Color.rgb(38, 131, 250));
		// 添加刷新的图片
		Bitmap freshBitmap = ImageUtils.getImageFromAssets(context, "refresh.png");
		Drawable freshDrawable = new BitmapDrawable(context.getResources(), freshBitmap);
		freshDrawable.setBounds(0, 0, freshBitmap.getWidth(), freshBitmap.getHeight());
		// The icon goes in the left slot, before the button text, with 3 dp between them.
		fresh.setCompoundDrawables(freshDrawable, null, null, null);
		
		fresh.setId(FRESH_LINE_BTN_ID);
		fresh.setText("换一批");
		fresh.setPadding(0, 0, DensityUtil.dip2px(context, 5), 0);
		fresh.setCompoundDrawablePadding(DensityUtil.dip2px(context, 3));
		relativeLayout.addView(fresh);

		return relativeLayout;
	}

	// 底部导航 空间使用LinearLayout
	public static LinearLayout naviRow(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}

	// 底部导航 textView 内部描述信息
	public static TextView naviText(Context context) {
		TextView textView = baseText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		textView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 3));
		return textView;
	}

	// 底部导航 textView 前部图标
	public static Drawable defaultFavIcon(Context context) {
		Bitmap iconBitmap = ImageUtils.getImageFromAssets(context, "default_favicon.png");
		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), iconBitmap);
		bitmapDrawable.setBounds(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
		return bitmapDrawable;
	}

	// 底部导航 网页图标
	public static void setFavicon(Context context, String url,
			ImageLoader.ImageListener imageListener) {

		VolleyTool.getInstance(context).getImageLoader()
				.get(url, imageListener, 20, 20);

	}

	// 分隔线
	public static View newsDivider(Context context) {
		View divider = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params);
		divider.setBackgroundColor(Color.rgb(235, 235, 235));
		return divider;
	}

	// 二级页面的根布局
	// 顶部显示背景图和返回键
	public static LinearLayout getSecondRoot(Context context) {
		LinearLayout rootLayout = new LinearLayout(context);

		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout top = new LinearLayout(context);
		top.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Bitmap secondBitmap = ImageUtils.getImageFromAssets(context, "second_bg.png");
		BitmapDrawable backDrawable = new BitmapDrawable(context.getResources(), secondBitmap);
		backDrawable.setBounds(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());
		top.setBackgroundDrawable(backDrawable);
		top.setOrientation(LinearLayout.VERTICAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setPadding(DensityUtil.dip2px(context, 7), 0, 0, 0);
		rootLayout.addView(top);

		// 添加返回键
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imageView.setImageBitmap(ImageUtils.getImageFromAssets(context, "back.png"));
		imageView.setId(BACK_ID);
		top.addView(imageView);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setBackgroundColor(Color.WHITE);
		// getSecondMore and getSecondSearch find this body through MORE_CONTENT_ID, so no other
		// view in this tree may use that id.
		bottom.setId(MORE_CONTENT_ID);

		int padding = DensityUtil.dip2px(context, 8);
		bottom.setPadding(padding, 0, padding, 0);
		rootLayout.addView(bottom);
		
		return rootLayout;
	}
	
	// 更多中 添加 位置显示
	public static View getSecondMore(Context context) {
		LinearLayout rootLayout = getSecondRoot(context);

		LinearLayout bottom = (LinearLayout) rootLayout
				.findViewById(MORE_CONTENT_ID);
		// 位置显示
		TextView location = new TextView(context);
		location.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		location.setTextColor(Color.rgb(50, 50, 50));
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		location.setGravity(Gravity.CENTER_VERTICAL);
		location.setId(MORE_LOCATION_ID);
		int padding = DensityUtil.dip2px(context, 8);
		location.setPadding(padding, DensityUtil.dip2px(context, 12),
				padding, DensityUtil.dip2px(context, 8));
		bottom.addView(location);

		return rootLayout;
	}

	// 搜索界面
	public static View getSecondSearch(Context context) {
		LinearLayout rootLayout = getSecondRoot(context);
		LinearLayout bottom = (LinearLayout) rootLayout
				.findViewById(MORE_CONTENT_ID);

		LinearLayout searchLayout = new LinearLayout(context);
		searchLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 45)));
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.setPadding(0, DensityUtil.dip2px(context, 12), 0,
				DensityUtil.dip2px(context, 8));
		bottom.addView(searchLayout);

		// The label is also the search key, so the highlight overload colours all of it: start 0,
		// end 4, the whole four-character text in red.
		TextView locate = getSearchResultText(context, "自动定位", "自动定位");
		locate.setId(MORE_SEARCH_LOCATE_ID);
		bottom.addView(locate);
		
		// 添加分割线
		bottom.addView(newsDivider(context));
		
		// 搜索结果显示列表
		LinearLayout result = new LinearLayout(context);
		// MORE_RESULT_ID lets a caller find this list and add getSearchResultText rows to it.
		result.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		result.setId(MORE_RESULT_ID);
		bottom.addView(result);

		LinearLayout searchEdit = new LinearLayout(context);
		searchEdit.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		searchEdit.setBackgroundColor(Color.rgb(100, 100, 100));
		searchEdit.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		searchEdit.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.addView(searchEdit);

		TextView searchBtn = new TextView(context);
		searchBtn.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		searchBtn.setTextColor(Color.BLACK);
		searchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		searchBtn.setGravity(Gravity.CENTER);
		searchBtn.setText("搜索");
		searchBtn.setId(MORE_SEARCH_ID);
		searchBtn.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		searchLayout.addView(searchBtn);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setImageBitmap(ImageUtils.getImageFromAssets(context, "search.png"));
		searchEdit.addView(imageView);

		EditText editText = new EditText(context);
		editText.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		editText.setTextColor(Color.WHITE);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editText.setHint("输入城市名字搜索");
		editText.setId(MORE_EDIT_ID);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
		// Removing the EditText's default background lets the grey background of searchEdit show
		// through behind the input.
		editText.setBackgroundDrawable(null);
		searchEdit.addView(editText);
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		int padding3 = DensityUtil.dip2px(context, 6);
		relativeLayout.setPadding(0, padding3, 0, padding3);
		searchEdit.addView(relativeLayout);
		
		ProgressBar progressBar = new ProgressBar(context);
		// This spinner uses its natural size, unlike the 12 dp one in the location bar, and is
		// centred inside the 6 dp padded wrapper.
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params5);
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setId(MORE_SEARCH_PROGRESS_ID);
		relativeLayout.addView(progressBar);
		

		return rootLayout;
	}

	/**
	 * The plain text is also stored as the tag, so a click handler can read the original string
	 * even after the overload below replaces the text with a spanned copy.
	 */
	public static TextView getSearchResultText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setTextColor(getStateColor(Color.rgb(99, 99, 99)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(text);
		textView.setTag(text);
		int padding = DensityUtil.dip2px(context, 5);
		textView.setPadding(DensityUtil.dip2px(context, 2), padding, 0, padding);
		return textView;
	}
	
	/**
	 * Highlights in red the first occurrence of searchKey in text. For text "北京市" and key "北京",
	 * start is 0 and end is 2, so the first two characters turn red. If the key does not occur,
	 * indexOf gives -1 and the row keeps its plain text. A null text or key throws
	 * NullPointerException.
	 */
	public static TextView getSearchResultText(Context context, String text, String searchKey) {
		TextView textView = getSearchResultText(context, text);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, 0, 0));
		int start = text.indexOf(searchKey);
		int end = start + searchKey.length();
		if (start == -1 || end > text.length()) {
			return textView;
		}
		spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableStringBuilder);
		return textView;
	}
	

	/**
	 * Base cell for getMoreTextRoot rows: 10 sp centred text with a red background while pressed
	 * and none otherwise.
	 */
	private static TextView baseMoreWeatherText(Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		textView.setTextColor(Color.rgb(50, 50, 50));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.RED));
		textView.setBackgroundDrawable(drawable);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Returns one forecast row split by weights 1, 2, 3, 2, 3 (11 in all) among weekday, date,
	 * weather, temperature and wind. In 330 px the weekday cell gets 30 px and the weather cell 90
	 * px.
	 */
	public static View getMoreTextRoot(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = DensityUtil.dip2px(context, 3);
		int hPadding = DensityUtil.dip2px(context, 12);
		linearLayout.setPadding(hPadding, padding, hPadding, padding); 
		// 添加日期显示
		TextView textView = baseMoreWeatherText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		textView.setId(MORE_WEEKDAY_ID);
		linearLayout.addView(textView);
		
		textView = baseMoreWeatherText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		textView.setId(MORE_DATE_ID);
		linearLayout.addView(textView);
		
		textView = baseMoreWeatherText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		textView.setId(MORE_WEATHER_ID);
		linearLayout.addView(textView);
		
		textView = baseMoreWeatherText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		textView.setId(MORE_TEMPERATURE_ID);
		linearLayout.addView(textView);
		
		textView = baseMoreWeatherText(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		textView.setId(MORE_WIND_ID);
		linearLayout.addView(textView);
		return linearLayout;
	}
	
	// 设置界面的文字样式
	private static TextView getSecondSettingText(Context context, String text) {
		TextView textView = getSearchResultText(context, text);
		int padding = DensityUtil.dip2px(context, 5);
		textView.setPadding(0, padding, 0, padding);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
	
	// 自定义设置个性化主题背景
	public static void addBlocksToContent(Context context, ViewGroup all, OnClickListener listener, OnClickListener sureListener, String themeName, OnClickListener cancelListener, OnClickListener closeListener) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dip2px(context, 12), 0, 0);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		textView.setText("点击图片\n选择你喜欢的背景图");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(Color.rgb(150, 150, 150));
		all.addView(textView);
		// Each thumbnail row is a fixed 52 dp tall, and the two blocks in a row share its width by
		// weight.
		int height = DensityUtil.dip2px(context, 52);
		
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.setMargins(0, DensityUtil.dip2px(context, 12), 0, 0);
		layout1.setLayoutParams(params);
		all.addView(layout1);
		
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height));
		all.addView(layout2);
		
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height));
		all.addView(layout3);
		
		LinearLayout layout4 = new LinearLayout(context);
		layout4.setOrientation(LinearLayout.HORIZONTAL);
		layout4.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		all.addView(layout4);
		View blockView = null;
		// Two passes fill the rows in order: i = 0 adds bg0, bg2 and bg4, and i = 1 adds bg1, bg3
		// and bg5, so the rows end up bg0 and bg1, bg2 and bg3, then bg4 and bg5.
		for(int i = 0; i < 2; i++) {
			String imageName = "bg" + i + ".png";
			blockView = getThemeBlock(context, imageName, listener, themeName);
			layout1.addView(blockView);
			imageName = "bg" + (i+2) + ".png";
			blockView = getThemeBlock(context, imageName, listener, themeName);
			layout2.addView(blockView);
			imageName = "bg" + (i+4) + ".png";
			blockView = getThemeBlock(context, imageName, listener, themeName);
			layout3.addView(blockView);
		}
		// Cancel is added first and so sits on the left; confirm sits on the right.
		TextView no = getThemeButton(context);
		no.setText("取消");
		no.setOnClickListener(cancelListener);
		layout4.addView(no);
		
		TextView yes = getThemeButton(context);
		yes.setText("确定");
		yes.setOnClickListener(sureListener);
		layout4.addView(yes);
		
		// Both buttons get rounded 4 dp corners. The pressed entry is listed before the
		// not-pressed one, so the darker colour shows only during a press.
		int radius = DensityUtil.dip2px(context, 4);
		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(radius);
		normal.setColor(Color.rgb(35, 132, 249));
		GradientDrawable highlight = new GradientDrawable();
		highlight.setCornerRadius(radius);
		highlight.setColor(Color.rgb(14, 58, 110));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, highlight);
		drawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
		yes.setBackgroundDrawable(drawable);
		
		normal = new GradientDrawable();
		normal.setCornerRadius(radius);
		normal.setColor(Color.rgb(255, 0, 0));
		highlight = new GradientDrawable();
		highlight.setCornerRadius(radius);
		highlight.setColor(Color.rgb(154, 0, 0));
		drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, highlight);
		drawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
		no.setBackgroundDrawable(drawable);
		
		// The divider and close entry come after the buttons, at the bottom of the picker.
		all.addView(newsDivider(context));
		textView = getSecondSettingText(context, "关闭生活小助手");
		textView.setId(MORE_SETTING_HIDE_ID);
		textView.setOnClickListener(closeListener);
		all.addView(textView);
		
	}
	
	/**
	 * Equal-width button with 12 dp side margins, so two buttons in one row split it evenly. The
	 * yellow background set here is replaced by the caller's state drawable.
	 */
	private static TextView getThemeButton(Context context) {
		TextView btn = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		int hMargin = DensityUtil.dip2px(context, 12);
		params.setMargins(hMargin, DensityUtil.dip2px(context, 25),
				hMargin, DensityUtil.dip2px(context, 22));
		btn.setLayoutParams(params);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn.setGravity(Gravity.CENTER);
		btn.setId(THEME_BLOCK_SURE_ID);
		btn.setBackgroundColor(Color.YELLOW);
		int padding = DensityUtil.dip2px(context, 5);
		btn.setPadding(0, padding, 0, padding);
		return btn;
	}
	
	/**
	 * Returns one thumbnail cell: a clickable image of bgName with a check mark over its top left.
	 * Every cell reuses THEME_BLOCK_IMAGE_ID and THEME_BLOCK_CHECK_ID, so a listener has to search
	 * within the clicked cell's own FrameLayout to reach that cell's check mark.
	 */
	private static View getThemeBlock(Context context, String bgName, OnClickListener listener, String themeName) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		int padding =  DensityUtil.dip2px(context, 2);
		frameLayout.setPadding(padding, 0, padding, 0);
		
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setId(THEME_BLOCK_IMAGE_ID);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		// The file name is kept as the tag so the click listener can tell which background was
		// picked.
		imageView.setTag(bgName);
		imageView.setImageBitmap(ImageUtils.getImageFromAssets(context, bgName));
		imageView.setOnClickListener(listener);
		frameLayout.addView(imageView);
		imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		imageView.setId(THEME_BLOCK_CHECK_ID);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setPadding(DensityUtil.dip2px(context, 2), DensityUtil.dip2px(context, 5), 0, 0);
		imageView.setImageBitmap(ImageUtils.getImageFromAssets(context, "check.png"));
		// The mark is shown only when themeName equals this file name. TextUtils.equals treats two
		// nulls as equal and a single null as unequal, so a null themeName checks no thumbnail.
		if (TextUtils.equals(themeName, bgName)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		frameLayout.addView(imageView);
		
		return frameLayout;
	}
}
