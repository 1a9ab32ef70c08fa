/*
 * Shows a community board as a list of topic rows built in code. Pages are loaded from a server in
 * the background and rows are appended on the UI thread. init reads the liked-topic ids and calls
 * initData, which clears the list, puts up a placeholder TextView and starts loadData. loadData
 * posts to the search or list endpoint, depending on whether a query is set, stores the parsed
 * pages and calls loadDataUi to draw announcement rows and then topic rows with thumbnails, tags
 * and like and comment counts. The placeholder field also marks each load, so that after a reset
 * any reply to an earlier request is dropped.
 */
package com.melsarix.ka.android.view.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.base.domain.HibernatePage;
import com.melsarix.ka.android.util.FileUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.bbs.domain.Topic;
import com.melsarix.ka.android.view.common.activity.H5Activity_;
import com.melsarix.ka.android.view.common.activity.SearchWindow_;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.user.activity.MeActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_query_main)
public class QueryMainActivity extends BaseActivity {

	/**
	 * Used instead of LOAD_DATA_URL whenever query is non-empty.
	 */
	private static final String QUERY_DATA_URL = "/bbs/query";
	private static final String LOAD_DATA_URL = "/bbs/topicList";
	/**
	 * Last page received, replaced rather than merged on each successful load; its next page
	 * number and page size drive the following request. It is null after a reset, so the first
	 * request sends no paging parameters.
	 */
	HibernatePage<Topic> topics;
	/**
	 * Announcement page from the latest response, or null when the response carries none.
	 */
	HibernatePage<Topic> gonggaoTopics;
	/**
	 * Ids of topics liked from this device, read from and written back to shared preferences under
	 * the key "loadZanTopicIds.ids".
	 */
	List<Long> zanTopicIds;
	/**
	 * Filter text; when empty or null the list endpoint is used, otherwise it is sent as the
	 * "query" parameter to the search endpoint.
	 */
	private String query;
	/**
	 * Placeholder row currently at the end of the list. Every reset or next-page request swaps in
	 * a new instance, and loadData compares identities to spot replies that belong to an older
	 * request.
	 */
	TextView loadData;
	boolean isLoading = false;
	@ViewById
	TextView loading, noContent;
	@ViewById
	LinearLayout bbsLayout, queryZxLayout, queryGjjLayout, querySbLayout,
			queryHeaderAdd,mainIndexLayout,mainMeLayout,mainQueryLayout;
	@ViewById
	SwipeRefreshLayout queryReFresh;
	@ViewById
	ScrollView queryLoad;
	@ViewById
	ImageButton mainIndex,mainQuery,mainMe;
	@ViewById
	TextView  queryZxText,queryGjjText,querySbText;
	
	@Bean
	ToastUtils toastUtils;

	@AfterViews
	@Override
	public void init() {
		super.init();
		addEvents();
		setCheckedFootButton(1);
		// Runs before initData so that zanTopicIds is a list by the time rows check it to pick the
		// like icon.
		loadZanTopicIds();
		initData();
	}

	private void loadZanTopicIds() {
		String ids = (String) SPUtils.get(getApplicationContext(),
				"loadZanTopicIds.ids", "");
		zanTopicIds = JSONUtils.fromJson(ids, new TypeToken<List<Long>>() {
		});
		// Falls back to an empty list when parsing the stored value gives null, so later add and
		// contains calls have a list to work on.
		if (zanTopicIds == null) {
			zanTopicIds = new ArrayList<Long>();
		}
	}

	private void initData() {
		// Clearing both pages makes the next request start from the server's first page, because
		// loadData only sends curPage when topics is set.
		topics = null;
		gonggaoTopics = null;
		bbsLayout.removeAllViews();
		loadData = new TextView(this);
		loadData.setGravity(Gravity.CENTER);
		loadData.setText("获取社区信息中...");
		loadData.setTextSize(16);
		loadData.setTextColor(Color.parseColor("#FF6156"));
		// This instance is what loadData captures and later compares against.
		bbsLayout.addView(loadData);
		loadData();
	}

	@Background
	public void loadData() {
		// Captured before the request, so the check after it can tell whether initData or a
		// next-page request replaced the placeholder in the meantime.
		TextView placeholder = loadData;
		String url = super.getBaseUrl();
		if (!StringUtils.isEmpty(query)) {
			url += QUERY_DATA_URL;
		} else {
			url += LOAD_DATA_URL;
		}
		try {
			Map<String, String> params = super.getBaseParams();
			// For example, if the last page reports next page 3 and page size 10, the request
			// carries curPage=3 and pageSize=10.
			if (topics != null) {
				params.put("curPage", topics.getNextPageNumber() + "");
				params.put("pageSize", topics.getPageSize() + "");
			}
			if (!StringUtils.isEmpty(query)) {
				params.put("query", query);
			}
			Log.i("loadData url =", "" + url);
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("loadData result =", "" + result);
			// A reset (initData) meanwhile put up a new placeholder: this page is stale and dropped.
			if (placeholder != loadData) {
				return;
			}
			// On success the "topics" entry becomes the new current page; on a server error its
			// message is shown and the empty view appears.
			if (JSONUtils.isSuccess(result)) {
				topics = JSONUtils.fromJson(JSONUtils
						.getData(result).get("topics").toString(),
						new TypeToken<HibernatePage<Topic>>() {
						});
				// When the response has no "gonggaoTopics" entry the field is cleared, so
				// announcements from an earlier response are not drawn again.
				if (JSONUtils.getData(result).get("gonggaoTopics") != null) {
					gonggaoTopics = JSONUtils.fromJson(JSONUtils
							.getData(result).get("gonggaoTopics").toString(),
							new TypeToken<HibernatePage<Topic>>() {
							});
				} else {
					gonggaoTopics = null;
				}
				loadDataUi();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
				showNoContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.showToast("网络异常,请点击页面刷新");
			showNoContent();
		}
		// Runs after both success and failure: isLoading is cleared only after a one-second pause.
		try {
			Thread.sleep(1000);
			isLoading = false;
		} catch (InterruptedException e) {

		}
	}
    @UiThread
	public void showNoContent(){
		// Stops the refresh spinner and shows the empty view; the placeholder row is left as it
		// is.
		queryReFresh.setRefreshing(false);
    	noContent.setVisibility(View.VISIBLE);
    }
	@UiThread
	public void loadDataUi() {
		// Hides the initial loading view and the current placeholder; the new rows are appended
		// after it in bbsLayout.
		loading.setVisibility(View.GONE);
		if (loadData != null) {
			loadData.setVisibility(View.GONE);
		}
		// Announcement rows come first, with a 1-pixel separator only between them (i != 0), and
		// each row shows an icon followed by "【type】title".
		if (gonggaoTopics != null && gonggaoTopics.getElementsSize() > 0) {
			for (int i = 0; i < gonggaoTopics.getElementsSize(); i++) {
				final Topic topic = gonggaoTopics.getElements().get(i);
				if (i != 0) {
					View top = new View(this);
					ViewGroup.LayoutParams topLp = new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					top.setLayoutParams(topLp);
					top.setBackgroundColor(Color.parseColor("#E2E6E9"));
					bbsLayout.addView(top);
				}
				LinearLayout table = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				table.setLayoutParams(params);
				table.setOrientation(LinearLayout.HORIZONTAL);
				table.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				table.setBackgroundResource(R.drawable.linearlayout_touch);
				// 定制图标
				ImageView dzImage = new ImageView(this);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						80, 30);
				imageParams.setMargins(22, 15, 0, 15);
				dzImage.setLayoutParams(imageParams);
				dzImage.setBackgroundResource(R.drawable.query_content_dingzhi);
				dzImage.setScaleType(ScaleType.CENTER_INSIDE);
				TextView gongText = new TextView(this);
				gongText.setPadding(22, 15, 22, 15);
				gongText.setText("【"+ topic.getType().toString() + "】"
						+ topic.getTitle());
				gongText.setTextSize(16);
				table.addView(dzImage);
				table.addView(gongText);
				bbsLayout.addView(table);
				// A tap passes the topic under the key "topic" and opens H5Activity_ for
				// ActionType.H5 topics, otherwise QueryContentActivity_.
				table.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("topic", topic);
						if (topic.getActionType() == Topic.ActionType.H5) {
							doActivity(H5Activity_.class, params, false);
						} else {
							doActivity(QueryContentActivity_.class, params,
									false);
						}
					}
				});
			}
		}
		// Each topic row is preceded by a 1-pixel separator and stacks the title, an excerpt, the
		// thumbnails and a foot bar vertically.
		if (topics != null && topics.getElementsSize() > 0) {
			for (final Topic topic : topics.getElements()) {
				View top = new View(this);
				ViewGroup.LayoutParams topLp = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				top.setLayoutParams(topLp);
				top.setBackgroundColor(Color.parseColor("#E2E6E9"));
				bbsLayout.addView(top);
				LinearLayout table = new LinearLayout(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				table.setLayoutParams(params);
				table.setOrientation(LinearLayout.VERTICAL);
				table.setBackgroundResource(R.drawable.linearlayout_touch);
				LinearLayout title = new LinearLayout(this);
				LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleLp.setMargins(22, 22, 22, 22);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setLayoutParams(titleLp);
				title.setOrientation(LinearLayout.HORIZONTAL);
				// An essence flag of exactly 1 puts a small icon before the title.
				if (topic.getIsEssence() == 1) {
					// 加精图标
					ImageView fineIamge = new ImageView(this);
					LinearLayout.LayoutParams fineIamgeLp = new LinearLayout.LayoutParams(
							25, 25);
					fineIamgeLp.setMargins(0, 0, 10, 0);
					fineIamge.setLayoutParams(fineIamgeLp);
					fineIamge.setImageResource(R.drawable.query_content_fine);
					fineIamge.setScaleType(ScaleType.CENTER_INSIDE);
					title.addView(fineIamge);
				}
				TextView titleText = new TextView(this);
				titleText.setText(topic.getTitle());
				titleText.setTextSize(16);
				title.addView(titleText);
				table.addView(title);
				// 内容
				LinearLayout content = new LinearLayout(this);
				LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				contentLp.setMargins(22, 0, 22, 22);
				content.setLayoutParams(contentLp);
				content.setOrientation(LinearLayout.VERTICAL);
				TextView contentView = new TextView(this);
				// Content longer than 75 characters is cut to its first 72 plus "...". An
				// 80-character text therefore shows 75 characters, and a text of exactly 75 is
				// shown whole.
				String contentText = topic.getContent().length() > 75 ? topic
						.getContent().substring(0, 72) + "..." : topic
						.getContent();
				contentView.setText(contentText);
				contentView.setTextSize(16);
				contentView.setTextColor(Color.parseColor("#737373"));
				content.addView(contentView);
				table.addView(content);
				if (!StringUtils.isEmpty(topic.getImageThumUrls())) {
					// Thumbnail URLs are comma-separated, and each one gets its own 120x120 view
					// in a horizontal strip.
					final String[] imageUrls = topic.getImageThumUrls().split(
							",");
					// 图片
					LinearLayout imageLayout = new LinearLayout(this);
					LinearLayout.LayoutParams imageLayoutLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					imageLayoutLp.setMargins(22, 22, 22, 22);
					imageLayout.setLayoutParams(imageLayoutLp);
					for (String imageUrl : imageUrls) {
							final ImageView imageView = new ImageView(this);
							LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
									120, 120);
							imageLp.setMargins(0, 0, 22, 0);
							imageView.setLayoutParams(imageLp);
							imageView.setScaleType(ScaleType.CENTER);
							// The cache file name is the part after the last '/'. For example,
							// ".../a/b.jpg" gives "b.jpg", looked up under the image cache root.
							final String fileName = imageUrl
									.substring(imageUrl.lastIndexOf("/") + 1);
							String filePath = BaseApplication
									.getImageCacheRoot() + "/" + fileName;
							Bitmap draw = ImageFactory.decodeFile(filePath, 80);
							// On a cache miss ImageLoader fetches the URL. The view turns grey
							// when loading starts, and on completion it receives the bitmap, which
							// is also saved under the same file name so later renders find it in
							// the cache.
							if (draw == null) {
								SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										imageView.setImageBitmap(loadedImage);
										FileUtils.saveBbsCacheFile(loadedImage,
												fileName);
									}
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										imageView.setBackgroundColor(Color
												.parseColor("#e0e0e0"));
									}
								};
								ImageLoader.getInstance().loadImage(imageUrl, listener);
							} else {
								imageView.setImageBitmap(draw);
							}
							imageLayout.addView(imageView);
					}
					table.addView(imageLayout);
				}
				// 底部标签、点赞和评论
				RelativeLayout foot = new RelativeLayout(this);
				ViewGroup.LayoutParams footLp = new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				foot.setLayoutParams(footLp);
				if (!StringUtils.isEmpty(topic.getTag())) {
					// Stored tags like "a,b" become "a #b", and the leading "#" added below makes
					// "#a #b".
					String showTag = topic.getTag().replace(",", " #");
					TextView tagView = new TextView(this);
					ViewGroup.MarginLayoutParams tagMap = new ViewGroup.MarginLayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams tagLp = new RelativeLayout.LayoutParams(
							tagMap);
					tagLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					tagLp.setMargins(22, 0, 22, 0);
					tagView.setText("#" + showTag);
					tagView.setTextColor(Color.parseColor("#E0E0E0"));
					tagView.setLayoutParams(tagLp);
					tagView.setTextSize(14);
					foot.addView(tagView);
				}
				LinearLayout footRight = new LinearLayout(this);
				ViewGroup.MarginLayoutParams footRightMap = new ViewGroup.MarginLayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams footRightLp = new RelativeLayout.LayoutParams(
						footRightMap);
				footRightLp.setMargins(22, 0, 22, 20);
				footRight.setOrientation(LinearLayout.HORIZONTAL);
				footRightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				footRightLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				footRight.setLayoutParams(footRightLp);
				LinearLayout zanLayout = new LinearLayout(this);
				LinearLayout.LayoutParams zanLayLp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				zanLayout.setLayoutParams(zanLayLp);
				// 赞图标
				final ImageView zanIamge = new ImageView(this);
				LinearLayout.LayoutParams zanLp = new LinearLayout.LayoutParams(
						30, 30);
				zanIamge.setLayoutParams(zanLp);
				// A topic already in zanTopicIds is drawn with the done icon, so a like survives
				// reloads and restarts.
				if (zanTopicIds != null && zanTopicIds.contains(topic.getId())) {
					zanIamge.setImageResource(R.drawable.query_content_zan_done);
				} else {
					zanIamge.setImageResource(R.drawable.query_content_zan);
				}
				zanIamge.setBackgroundColor(Color.parseColor("#00000000"));
				zanIamge.setScaleType(ScaleType.CENTER_INSIDE);
				// 点赞图标后的文字
				final TextView zanView = new TextView(this);
				LinearLayout.LayoutParams zanViewLp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				zanView.setLayoutParams(zanViewLp);
				String showZanText = "";
				// Integer division drops the remainder: 23456 gives "2万+", 1500 gives "1千+", and
				// 999 stays "999".
				if (topic.getPraiseCount() >= 10000) {
					showZanText = topic.getPraiseCount() / 10000 + "万+";
				} else if (topic.getPraiseCount() >= 1000) {
					showZanText = topic.getPraiseCount() / 1000 + "千+";
				} else {
					showZanText = topic.getPraiseCount() + "";
				}
				zanView.setText(showZanText);
				zanView.setTextSize(12);
				zanView.setPadding(10, 0, 10, 0);
				// 评论图标
				ImageView answerIamge = new ImageView(this);
				LinearLayout.LayoutParams answerLp = new LinearLayout.LayoutParams(
						30, 30);
				answerIamge.setLayoutParams(answerLp);
				answerIamge.setImageResource(R.drawable.query_content_answer);
				answerIamge.setBackgroundColor(Color.parseColor("#00000000"));
				answerIamge.setScaleType(ScaleType.CENTER_INSIDE);
				// 评论图标后的文字
				TextView answerView = new TextView(this);
				LinearLayout.LayoutParams answerViewLp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				answerView.setLayoutParams(answerViewLp);
				String showAnswerText = "";
				// Uses the same thresholds as the like count, applied to the comment count.
				if (topic.getDiscussCount() >= 10000) {
					showAnswerText = topic.getDiscussCount() / 10000 + "万+";
				} else if (topic.getDiscussCount() >= 1000) {
					showAnswerText = topic.getDiscussCount() / 1000 + "千+";
				} else {
					showAnswerText = topic.getDiscussCount() + "";
				}
				answerView.setText(showAnswerText);
				answerView.setTextSize(12);
				answerView.setPadding(10, 0, 10, 0);
				zanLayout.addView(zanIamge);
				zanLayout.addView(zanView);
				footRight.addView(zanLayout);
				footRight.addView(answerIamge);
				footRight.addView(answerView);
				foot.addView(footRight);
				table.addView(foot);
				bbsLayout.addView(table);
				// 点击文章事件
				table.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("topic", topic);
						if (topic.getActionType() == Topic.ActionType.H5) {
							doActivity(H5Activity_.class, params, false);
						} else {
							doActivity(QueryContentActivity_.class, params,
									false);
						}
					}
				});
				// 点赞
				zanLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A topic liked before is refused locally with a toast and no request is
						// sent.
						if (zanTopicIds != null
								&& zanTopicIds.contains(topic.getId())) {
							toastUtils.showToast("你已点过赞了");
							return;
						}
						// The row's own views are passed along so a successful like can update
						// this row in place.
						zanAction(topic.getId(), zanView, zanIamge);
					}
				});
			}
			// The pull-to-refresh spinner is stopped when a page arrives, empty or not, or the load fails.
			queryReFresh.setRefreshing(false);
		} else {
			queryReFresh.setRefreshing(false);
			// A page with no elements is taken to mean every topic has been loaded.
			toastUtils.showToast("已加载全部帖子");
		}
	}

	@Background
	public void zanAction(long id, TextView zanView, ImageView zanIamge) {
		try {
			String url = getBaseUrl() + "/bbs/clickPraise";
			Map<String, String> params = getBaseParams();
			params.put("type", "0");
			params.put("id", id + "");
			Log.i("zanAction params ==", "" + params);
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("zanAction ==", "" + result);
			if (JSONUtils.isSuccess(result)) {
				toastUtils.showToast("赞+1");
				zanTopicIds.add(id);
				SPUtils.put(getApplicationContext(), "loadZanTopicIds.ids",
						JSONUtils.toJson(zanTopicIds));
				updateZanUi(zanView, zanIamge);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后重试");
		}
	}

	@UiThread
	public void updateZanUi(TextView zanView, ImageView zanIamge) {
		try {
			zanIamge.setImageResource(R.drawable.query_content_zan_done);
			String count = zanView.getText().toString();
			int countInt = Integer.valueOf(count) + 1;
			zanView.setText(countInt + "");
		} catch (Exception e) {
		}
	}

	private void addEvents() {

		queryHeaderAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guest users get a toast instead of the new-post screen.
				if (appContext.getUserInfo().getUserStatus() == UserInfo.UserStatus.GUEST) {
					toastUtils.showToast("请先注册绑定账号",true);
					return;
				}
				doActivity(QueryAddBbsActivity_.class, false);
			}
		});
		// Pull-to-refresh resets the list but keeps the current query.
		queryReFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public synchronized void onRefresh() {
					initData();
			}
		});
		queryLoad.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View v, MotionEvent event) {
				View childView = queryLoad.getChildAt(0);
				// While a placeholder is visible, touches are only forwarded. loadDataUi hides the
				// placeholder, so touches in between do not start another page.
				if (loadData!=null && loadData.getVisibility() == View.VISIBLE) {
					return QueryMainActivity.this.onTouchEvent(event);
				}
				// 滚动到底部时加载下一页
				if (queryLoad.getScrollY() + queryLoad.getHeight() >= childView.getMeasuredHeight()) {
					isLoading = true;
					// The new placeholder replaces the reference, so the request started next
					// treats it as current.
					loadData = new TextView(QueryMainActivity.this);
					loadData.setGravity(Gravity.CENTER);
					loadData.setText("加载中...");
					loadData.setTextSize(16);
					loadData.setTextColor(Color.parseColor("#FF6156"));
					bbsLayout.addView(loadData);
					loadData();
					return QueryMainActivity.this.onTouchEvent(event);
				}
				return QueryMainActivity.this.onTouchEvent(event);
			}
		});
		findViewById(R.id.querySearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doActivity(SearchWindow_.class, false);
			}
		});
		queryGjjLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A category button uses its own label text as the query and then resets the list.
				query = queryGjjText.getText().toString();
				initData();
			}
		});
		queryZxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				query = queryZxText.getText().toString();
				initData();
			}
		});
		querySbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				query = querySbText.getText().toString();
				initData();
			}
		});
		
		mainIndexLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The footer tabs open the other main screens with no transition animation.
				Intent intent = new Intent();
				intent.setClass(QueryMainActivity.this,
						MainActivity_.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		mainMeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(QueryMainActivity.this,
						MeActivity_.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 reloads with the same query, and result code 4 takes the "search" extra as
		// the new query before reloading.
		if (resultCode == 3) {
			bbsLayout.removeAllViews();
			initData();
		}
		if (resultCode == 4) {
			query = data.getStringExtra("search");
			initData();
		}
	}
	
	//0为主页、1为帖子、3为个人中心
	private void setCheckedFootButton(int type){
			// The chosen tab gets the checked icon and colour and the others get unchecked ones.
			// Case 2 leaves all three unchecked, other values change nothing, and this screen
			// passes 1.
			switch (type) {
			case 0:
				mainIndex.setImageResource(R.drawable.main_foot_index_check);
				((TextView)this.findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_checked));
				mainQuery.setImageResource(R.drawable.main_foot_query);
				((TextView)this.findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				mainMe.setImageResource(R.drawable.main_foot_me);
				((TextView)this.findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				break;
			case 1:
				mainQuery.setImageResource(R.drawable.main_foot_query_check);
				((TextView)this.findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_checked));
				mainIndex.setImageResource(R.drawable.main_foot_index);
				((TextView)this.findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				mainMe.setImageResource(R.drawable.main_foot_me);
				((TextView)this.findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				break;
			case 2:
				mainQuery.setImageResource(R.drawable.main_foot_query);
				((TextView)this.findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				mainIndex.setImageResource(R.drawable.main_foot_index);
				((TextView)this.findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				mainMe.setImageResource(R.drawable.main_foot_me);
				((TextView)this.findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				break;
			case 3:
				mainMe.setImageResource(R.drawable.main_foot_me_check);
				((TextView)this.findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_checked));
				mainQuery.setImageResource(R.drawable.main_foot_query);
				((TextView)this.findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				mainIndex.setImageResource(R.drawable.main_foot_index);
				((TextView)this.findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
				break;
			default:
				break;
			}
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {  
          
        // An IllegalArgumentException from the base handler is swallowed, and the event is then
        // reported as not handled.
        boolean response = false;  
          
        try {  
            response = super.onTouchEvent(ev); // 忽略触摸事件中的参数异常  
        } catch (IllegalArgumentException e) {  
        }  
          
        return response;  
    }  

}
