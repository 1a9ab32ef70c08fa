/*
 * Shows one forum topic with its discussions, and lets the user like the topic or a discussion and
 * post replies. The topic comes either as an intent extra or, when only an id arrives in "toUrl",
 * from a background fetch. initContent then fills the header views, and loadAnswerUi builds one
 * row per discussion: hot ones go into hotLayout and the rest into answerLayout. Network calls run
 * in @Background methods and hand their parsed pages to @UiThread methods, sharing state through
 * topic, the two page fields and disId. Liked ids are kept in two preference lists, and scrolling
 * to the bottom requests the next page.
 */
package com.melsarix.ka.android.view.bbs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.melsarix.ka.android.util.CircleImageView;
import com.melsarix.ka.android.util.FileUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.RelativeDateFormat;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.bbs.domain.Topic;
import com.melsarix.ka.android.view.bbs.domain.TopicDiscuss;
import com.melsarix.ka.android.view.bbs.domain.TopicDiscussSecond;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 评论内容
 */
@EActivity(R.layout.activity_query_content)
public class QueryContentActivity extends BaseActivity{
	
	
	/* 回复数量 */
	@ViewById
	TextView answerView;
	
	/* 赞数量 */
	@ViewById
	TextView zanView;

	/*返回按钮*/
	@ViewById
	LinearLayout queryHeaderBack;
	
	
	/**
	 * Shows the topic's creation time as formatted by RelativeDateFormat in initContent.
	 */
	@ViewById
	TextView timeView;
	
	@ViewById
	TextView titleView;
	
	
	/**
	 * Topic author's name, cut to at most 12 chars by initContent.
	 */
	@ViewById
	TextView userNameView;
	
	
	@ViewById
	TextView contentView;
	
	
	/**
	 * Topic tags rendered as "#a #b"; it is empty when the topic has none.
	 */
	@ViewById
	TextView tagView;
	
	/**
	 * Topic like icon; it gets the done drawable when the topic id is in zanTopicIds or after a
	 * like succeeds.
	 */
	@ViewById
	ImageView zanImage;
	
	
	/**
	 * Topic author avatar, filled from the local header cache or the CDN in initContent.
	 */
	@ViewById
	CircleImageView userImage;
	
	/**
	 * Receives one ImageView per comma-separated big image URL of the topic.
	 */
	@ViewById
	LinearLayout contentImage;
	
	
	/**
	 * Container for regular discussion rows and for the loadData placeholder; rows are only
	 * appended, except when initData or submitAnswer empty it.
	 */
	@ViewById
	LinearLayout answerLayout;
	
	
	/**
	 * Tap target for liking the topic itself; the rows built in loadAnswerUi use local views of
	 * the same name.
	 */
	@ViewById
	LinearLayout zanLayout;
	
	/**
	 * Hidden by initData and shown by loadAnswerUi only when the hot page has elements.
	 */
	@ViewById
	LinearLayout hotHeaderLayout;
	
	
	/**
	 * Holds hot discussion rows, each preceded by a one-pixel divider.
	 */
	@ViewById
	LinearLayout hotLayout;
	
	
	/**
	 * Its touch listener in addEvents starts loading the next page when the view is scrolled to
	 * the bottom.
	 */
	@ViewById
	ScrollView answerScroll;
	
	
	/**
	 * Submits the reply through answerContent(), the same path the keyboard Enter key takes.
	 */
	@ViewById
	Button submitAnswer;
	
	/**
	 * Reply input whose hint also carries the reply target: answerContent() parses the name out of
	 * a hint like "回复[name]".
	 */
	@ViewById
	EditText answerContent;
	
	/**
	 * Injected by AndroidAnnotations; it is called from background methods as well as from the
	 * main thread.
	 */
	@Bean
	ToastUtils toastUtils;
	
	/**
	 * The topic shown, taken from the "topic" extra or parsed by loadBbsTable; initContent,
	 * initAnswer and submitAnswer all dereference it.
	 */
	Topic topic;
	
	/**
	 * Latest hot-discussion page from the server; it is null when a response has no hotDiscusses
	 * entry.
	 */
	HibernatePage<TopicDiscuss> hotTopicDiscusses;
	
	/**
	 * Most recent page of regular discussions; initAnswer reads its next page number and page size
	 * for the following request, then replaces it with the newer page.
	 */
	HibernatePage<TopicDiscuss> topicDiscusses;
	
	/* 加载提示数据 */
	TextView loadData;
	
	
	/**
	 * Discussion ids already liked on this device, loaded from and saved back to the
	 * "loadZanDissIds.ids" preference as a JSON list.
	 */
	List<Long> zanDiscurssIds;
	
	/**
	 * Path appended to getBaseUrl() when posting a reply.
	 */
	private static final String SUBMIT_ANSWER_URL = "/bbs/sendDiscuss";
	
	/* 表示内容点赞的ids */
	List<Long> zanTopicIds;
	
	/**
	 * Discussion id sent as disId with a reply; initData resets it to 0, and tapping a discussion
	 * or one of its replies sets it to that discussion's id.
	 */
	long disId;
	
	/* 正在加载数据标志 */
	boolean isLoading = false;
	
	
	/**
	 * Topic id parsed from the "toUrl" extra; it stays 0 when the extra is empty, and a positive
	 * value makes the header Back button open QueryMainActivity_.
	 */
	long bbsId;
	
	/**
	 * Progress dialog for the current fetch or submission; a new one is made each time, and the
	 * background method that finishes the work dismisses it.
	 */
	SweetAlertDialog dialog;
	
	@AfterViews
	@Override
	public void init() {
		super.init();
		try{
			// The extras are read inside the try, so a non-numeric "toUrl" makes Long.valueOf
			// throw and ends in the data-error toast; addEvents still runs after the catch.
			this.topic = (Topic) getIntent().getSerializableExtra("topic");
			String bbsId = getIntent().getStringExtra("toUrl");
			if( !StringUtils.isEmpty(bbsId)){
				this.bbsId = Long.valueOf(bbsId);
			}
			// Liked ids must be loaded before initContent or loadAnswerUi read them to pick the
			// like icons.
			loadZanTopicIds();
			// Without a topic object but with an id, the topic and its first page come from
			// loadBbsTable and initData draws them later. Otherwise topic is used directly, so a
			// null topic makes initContent throw into the catch.
			if( topic == null && this.bbsId > 0){
				// The dialog is shown only while the activity is not finishing; loadBbsTable
				// dismisses it when the fetch ends.
				dialog = new SweetAlertDialog(this ,SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("加载中...");
				if(!isFinishing()){
					dialog.show();
				}
				loadBbsTable();
			}else{
				// The placeholder stays visible until loadAnswerUi or a failed initAnswer hides
				// it. While it is visible, the scroll listener does not start another page load.
				loadData = new TextView(this);
				loadData.setGravity(Gravity.CENTER);
				loadData.setText("努力获取评论...");
				loadData.setTextSize(16);
				loadData.setTextColor(Color.parseColor("#FF6156"));
				answerLayout.addView(loadData);
				// initAnswer returns at once and fetches in the background, so initContent draws
				// the topic while the first page loads.
				initAnswer();
				initContent();
			}
		}catch(Exception ex){
			toastUtils.showToast("数据异常,请返回重试即可.");
		}
		// Listeners are attached on every path, including after a caught exception.
		addEvents();
	}
	
	
	
	/**
	 * Reads both liked-id lists from preferences. A null result from JSONUtils is replaced by an
	 * empty list, so later contains and add calls need no null check.
	 */
	private void loadZanTopicIds(){
		String topicIds = (String)SPUtils.get(getApplicationContext(), "loadZanTopicIds.ids", "");
		zanTopicIds = JSONUtils.fromJson(topicIds, new TypeToken<List<Long>>() {});
		if( zanTopicIds == null){
			zanTopicIds = new ArrayList<Long>();
		}
		String disIds = (String)SPUtils.get(getApplicationContext(), "loadZanDissIds.ids", "");
		zanDiscurssIds = JSONUtils.fromJson(disIds, new TypeToken<List<Long>>() {});
		if( zanDiscurssIds == null){
			zanDiscurssIds = new ArrayList<Long>();
		}
	}
	
	
	/**
	 * Fetches the topic by bbsId on a background thread. init creates and shows dialog before
	 * calling this, which is why dialog is dismissed here without a null check.
	 */
	@Background
	public void loadBbsTable(){
		String url = super.getBaseUrl() + "/bbs/getBbsById";
		Map<String,String> params = super.getBaseParams();
		
		params.put("bbsId", bbsId+"");
		
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			// The dialog is dismissed before parsing, so it closes whether the response succeeds
			// or carries an error message.
			dialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				// topic and discusses are read without a null check, so a response missing either
				// entry throws and ends in the network-error toast.
				topic = JSONUtils.fromJson(JSONUtils.getData(result).get("topic").toString(), Topic.class);
				topicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("discusses").toString(),
						new TypeToken<HibernatePage<TopicDiscuss>>(){});
				// hotDiscusses is optional; its absence clears any earlier hot page.
				if(JSONUtils.getData(result).get("hotDiscusses")!=null){
					hotTopicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("hotDiscusses").toString(),
							new TypeToken<HibernatePage<TopicDiscuss>>(){});
				}else{
					hotTopicDiscusses = null;
				}
				// initData is @UiThread, so the views are rebuilt on the main thread from the
				// fields set just above.
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			dialog.dismiss();
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后重试");
		}
	}
	
	/**
	 * Resets the screen for a freshly loaded topic: the hot section is hidden, both lists are
	 * emptied and the reply target goes back to the topic, then the topic and its discussions are
	 * drawn.
	 */
	@UiThread
	public void initData(){
		hotHeaderLayout.setVisibility(View.GONE);
		hotLayout.removeAllViews();
		answerLayout.removeAllViews();
		
		this.disId = 0L;
		answerContent.setHint(R.string.query_answer_bbs_submit_hit);
		initContent();
		loadAnswerUi();
	}
	
	/**
	 * Loads one page of discussions for topic on a background thread and appends it through
	 * loadAnswerUi.
	 */
	@Background
	public void initAnswer(){
		String url = super.getBaseUrl()+"/bbs/getDiscuss";
		Map<String,String> params = super.getBaseParams();
		
		params.put("topicId", topic.getId()+"");
		
		// Once a page has loaded, the next request asks for getNextPageNumber() with the same page
		// size; with no page yet, the params are curPage=1 and pageSize=100.
		if( topicDiscusses != null){
			params.put("curPage", topicDiscusses.getNextPageNumber()+"");
			params.put("pageSize", topicDiscusses.getPageSize()+"");
		}else{
			params.put("curPage", 1+"");
			params.put("pageSize", 100+"");
		}
		try {
			String result = HttpUtils.doPost(url,params, cookie);
			Log.i("initAnswer===", result+"");
			if( JSONUtils.isSuccess(result)){
				// The new page replaces topicDiscusses, but loadAnswerUi only appends rows, so
				// earlier pages stay on screen.
				topicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("discusses").toString(),
						new TypeToken<HibernatePage<TopicDiscuss>>(){});
				if(JSONUtils.getData(result).get("hotDiscusses")!=null){
					hotTopicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("hotDiscusses").toString(),
							new TypeToken<HibernatePage<TopicDiscuss>>(){});
				}else{
					hotTopicDiscusses = null;
				}
				loadAnswerUi();
			}else{
				toastUtils.showToast(JSONUtils.getMessage(result));
				// On failure the placeholder is hidden here directly, because loadAnswerUi is not
				// called on this path.
				runOnUiThread(() -> loadData.setVisibility(View.GONE));
			}
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后重试");
			runOnUiThread(() -> loadData.setVisibility(View.GONE));
		}
		// The flag is cleared two seconds after the request ends, on this background thread.
		try {
			Thread.sleep(2000);
			this.isLoading = false;
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Builds the rows for hotTopicDiscusses and topicDiscusses in code. Nothing is drawn when
	 * topicDiscusses is null or empty, not even the hot rows.
	 */
	@UiThread
	public void loadAnswerUi(){
		// Hides the placeholder whether init or the scroll listener added it; it is hidden, not
		// removed, so it stays in answerLayout.
		if( loadData != null && loadData.getVisibility() == View.VISIBLE){
			loadData.setVisibility(View.GONE);
		}
		if(topicDiscusses!=null){
			if(topicDiscusses.getElementsSize()>0){
				// Hot rows go to hotLayout with the divider above each row, while the regular rows
				// further down put it after the row.
				if(hotTopicDiscusses !=null&&hotTopicDiscusses.getElements().size()>0){
					hotHeaderLayout.setVisibility(View.VISIBLE);
					for( final TopicDiscuss topicDiscuss: hotTopicDiscusses.getElements()){
					
					
					// Each row is a horizontal layout: a 50×50 avatar column on the left and, on
					// the right, a vertical column with name, time, like box, text and replies.
					LinearLayout titleLayout = new LinearLayout(this);
					titleLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams titleLayoutLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					titleLayoutLp.setMargins(22, 0, 22, 0);
					titleLayout.setLayoutParams(titleLayoutLp);
					
					
					LinearLayout headerImageLayout = new LinearLayout(this);
					headerImageLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams headerImageLp = new LinearLayout.LayoutParams(50, 50);
					headerImageLp.setMargins(0, 22, 0, 0);
					headerImageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					headerImageLayout.setLayoutParams(headerImageLp);
					
					final CircleImageView headerImage = new CircleImageView(this);
					
					headerImage.setScaleType(ScaleType.CENTER_INSIDE);
					
					// The avatar cache path is the header picture dir plus the userId plus ".jpg".
					// When that file cannot be decoded, the CDN avatar of the same name is
					// fetched, shown and saved to that path, so later decodes find it.
					final String headerPath = BaseApplication.getHeaderPicturePath()+File.separator+topicDiscuss.getUserId()+".jpg";
					//  如果本地文件不在，直接到cdn下载 , 
					Bitmap backDraw = ImageFactory.decodeFile(headerPath);
					if(backDraw == null){
						String headerUrl = super.getCdnUrl() + "/avatar/"+topicDiscuss.getUserId()+".jpg";
						ImageLoader.getInstance().loadImage(headerUrl,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								headerImage.setImageResource(R.drawable.me_defalut_header);
							}
							@Override
							public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
								headerImage.setImageBitmap(loadedImage);
								FileUtils.saveFile(loadedImage,headerPath);
							}
						});
					}else{
						headerImage.setImageBitmap(backDraw);
					}
					headerImageLayout.addView(headerImage);
					
					
					RelativeLayout headerLayout = new RelativeLayout(this);
					RelativeLayout.LayoutParams headerLayoutLp = 
							new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					headerLayout.setLayoutParams(headerLayoutLp);
					
					
					LinearLayout contentTimeLayout = new LinearLayout(this);
					contentTimeLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams contentTimeLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					contentTimeLp.setMargins(20, 10, 0, 10);
					contentTimeLayout.setLayoutParams(contentTimeLp);
					
					
					
					LinearLayout leftLayout = new LinearLayout(this);
					ViewGroup.MarginLayoutParams footLeftMap = new ViewGroup.MarginLayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams footLeftLp = 
							new RelativeLayout.LayoutParams(footLeftMap);
					
					leftLayout.setOrientation(LinearLayout.VERTICAL);
					footLeftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					footLeftLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					leftLayout.setLayoutParams(footLeftLp);
					
					
					TextView contentTitle = new TextView(this);
					contentTitle.setTextSize(14);
					contentTitle.setText(topicDiscuss.getUserName());
					contentTitle.setTextColor(Color.parseColor("#707070"));
					
					TextView contentTime = new TextView(this);
					contentTime.setText(RelativeDateFormat.format(topicDiscuss.getCreateDate()));
					contentTime.setTextSize(12);
					contentTime.setTextColor(Color.parseColor("#707070"));
					
					leftLayout.addView(contentTitle);
					leftLayout.addView(contentTime);
					
					headerLayout.addView(leftLayout);
					
					
					
					LinearLayout zanLayout = new LinearLayout(this);
					ViewGroup.MarginLayoutParams zanMap = 
							new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams zanLayoutLp = new RelativeLayout.LayoutParams(zanMap);
					zanLayout.setOrientation(LinearLayout.VERTICAL);
					zanLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					zanLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					zanLayoutLp.setMargins(0, 0, 22,0);
					zanLayout.setLayoutParams(zanLayoutLp);
					zanLayout.setGravity(Gravity.RIGHT);
					
					
					final ImageView zanIamge = new ImageView(this);
					LinearLayout.LayoutParams zanLp = new LinearLayout.LayoutParams(30,30);
					zanIamge.setLayoutParams(zanLp);
					// The icon choice reads the locally stored liked ids, not server state.
					if( zanDiscurssIds != null && zanDiscurssIds.contains(topicDiscuss.getId())){
						zanIamge.setImageResource(R.drawable.query_content_zan_done);
					}else{
						zanIamge.setImageResource(R.drawable.query_content_zan);
					}
					zanIamge.setBackgroundColor(Color.parseColor("#00000000"));
					zanIamge.setScaleType(ScaleType.CENTER_INSIDE);
					
					
					final TextView zanView = new TextView(this);
					LinearLayout.LayoutParams zanViewLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					zanView.setLayoutParams(zanViewLp);
					String showZanText = "";
					// Counts are shortened by integer division: 12345 gives "1万+", 2500 gives
					// "2千+", and 999 stays "999".
					if( topicDiscuss.getPraiseCount() >= 10000){
						showZanText = (topicDiscuss.getPraiseCount()/10000) + "万+";
					}else if(topicDiscuss.getPraiseCount() >= 1000){
						showZanText = (topicDiscuss.getPraiseCount()/1000) + "千+";
					}else{
						showZanText = topicDiscuss.getPraiseCount()+"";
					}
					zanView.setText(showZanText);
					zanView.setTextColor(Color.parseColor("#707070"));
					zanView.setTextSize(12);
					zanView.setPadding(10, 0, 10, 0);
					zanLayout.addView(zanIamge);
					zanLayout.addView(zanView);
					headerLayout.addView(zanLayout);
					
					
					
					// Discussion text is set as plain text, unlike the HTML-styled replies below
					// it.
					TextView content = new TextView(this);
					content.setText(topicDiscuss.getContent());
					content.setTextSize(14);
					contentTimeLayout.addView(headerLayout);
					contentTimeLayout.addView(content);
					
					
					// Second-level replies are listed under the discussion text on a grey strip,
					// one TextView each.
					if(topicDiscuss.getTdsList() != null &&topicDiscuss.getTdsList().getElementsSize()>0){
						for(int i = 0;i<topicDiscuss.getTdsList().getElementsSize();i++ ){
							LinearLayout answerLayout = new LinearLayout(this);
							LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							answerLayout.setLayoutParams(answerLayoutParams);
							answerLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
							
							 final TopicDiscussSecond topicDiscussSecond = topicDiscuss.getTdsList().getElements().get(i);
							TextView textView = new TextView(this);
							textView.setLayoutParams(answerLayoutParams);
							// Names and content are HTML-escaped before the font markup is added,
							// so angle brackets in user text show as text. A reply by A to B
							// saying hi renders as "A回复B:hi".
							String html = "<font color='#808080'>"+TextUtils.htmlEncode(topicDiscussSecond.getUserName())+"</font>" ;
							if( !StringUtils.isEmpty(topicDiscussSecond.getAnswerUserName())){
								html += "<font color='#505050'>回复</font>"+"<font color='#808080'>"+TextUtils.htmlEncode(topicDiscussSecond.getAnswerUserName())+"</font>" ;
							}
							textView.setText(Html.fromHtml(html
									+":"+"<font color='#505050'>"+TextUtils.htmlEncode(topicDiscussSecond.getContent())+"</font>"));
							answerLayout.addView(textView);
							
							contentTimeLayout.addView(answerLayout);
							
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tapping a reply targets its parent discussion's id, while
									// the hint names the reply's author.
									disId = topicDiscuss.getId();
									answerContent.requestFocus();
									answerContent.setHint("回复["+topicDiscussSecond.getUserName()+"]");
									//自动弹出键盘  
									InputMethodManager inputManager =                
											(InputMethodManager)answerContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                  
									// showSoftInput with flags 0 opens the keyboard for the input
									// that just took focus.
									inputManager.showSoftInput(answerContent,0);  
								}
							});
							
						}
					}
					
					
					titleLayout.addView(headerImageLayout);
					titleLayout.addView(contentTimeLayout);
					
					View view = new View(this);
					ViewGroup.LayoutParams topLp = new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					view.setLayoutParams(topLp);
					view.setBackgroundColor(Color.parseColor("#E0E0E0"));
					hotLayout.addView(view);
					
					hotLayout.addView(titleLayout);
					
					
					// Tapping anywhere else on the row replies to the discussion itself, naming
					// its author in the hint.
					titleLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							disId = topicDiscuss.getId();
							answerContent.requestFocus();
							answerContent.setHint("回复["+topicDiscuss.getUserName()+"]");
							//自动弹出键盘  
							InputMethodManager inputManager =                
									(InputMethodManager)answerContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                  
							inputManager.showSoftInput(answerContent,0);  
						}
					});
					
					
					zanLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is recorded and persisted before the request starts, so a
							// second tap shows the toast even while the first request is still
							// pending.
							if( zanDiscurssIds != null && zanDiscurssIds.contains(topicDiscuss.getId())){
								toastUtils.showToast("你已点过赞了");
							}else{
								zanDiscurssIds.add(topicDiscuss.getId());
								SPUtils.put(getApplicationContext(), "loadZanDissIds.ids", JSONUtils.toJson(zanDiscurssIds));
								// The row's own icon and count views are passed, so updateZanUi
								// changes only this row.
								zanAction(topicDiscuss.getId(),zanView,zanIamge,"1");
							}
						}
					});
				}
			}
			
				// Regular rows differ from hot ones only in the like box's right margin (11
				// instead of 22) and in the divider being added after the row.
				for(final TopicDiscuss topicDiscuss :topicDiscusses.getElements()){
					
					
					LinearLayout titleLayout = new LinearLayout(this);
					titleLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams titleLayoutLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					titleLayoutLp.setMargins(22, 0, 22, 0);
					titleLayout.setLayoutParams(titleLayoutLp);
					
					
					LinearLayout headerImageLayout = new LinearLayout(this);
					headerImageLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams headerImageLp = new LinearLayout.LayoutParams(50, 50);
					headerImageLp.setMargins(0, 22, 0, 0);
					headerImageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					headerImageLayout.setLayoutParams(headerImageLp);
					
					final CircleImageView headerImage = new CircleImageView(this);
					
					headerImage.setScaleType(ScaleType.CENTER_INSIDE);
					
					final String headerPath = BaseApplication.getHeaderPicturePath()+File.separator+topicDiscuss.getUserId()+".jpg";
					//  如果本地文件不在，直接到cdn下载 , 
					Bitmap backDraw = ImageFactory.decodeFile(headerPath);
					if(backDraw == null){
						String headerUrl = super.getCdnUrl() + "/avatar/"+topicDiscuss.getUserId()+".jpg";
						ImageLoader.getInstance().loadImage(headerUrl,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								headerImage.setImageResource(R.drawable.me_defalut_header);
							}
							@Override
							public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
								headerImage.setImageBitmap(loadedImage);
								FileUtils.saveFile(loadedImage,headerPath);
							}
						});
					}else{
						headerImage.setImageBitmap(backDraw);
					}
					headerImageLayout.addView(headerImage);
					
					
					RelativeLayout headerLayout = new RelativeLayout(this);
					RelativeLayout.LayoutParams headerLayoutLp = 
							new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					headerLayout.setLayoutParams(headerLayoutLp);
					
					
					LinearLayout contentTimeLayout = new LinearLayout(this);
					contentTimeLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams contentTimeLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					contentTimeLp.setMargins(20, 10, 0, 10);
					contentTimeLayout.setLayoutParams(contentTimeLp);
					
					
					
					LinearLayout leftLayout = new LinearLayout(this);
					ViewGroup.MarginLayoutParams footLeftMap = new ViewGroup.MarginLayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams footLeftLp = 
							new RelativeLayout.LayoutParams(footLeftMap);
					
					leftLayout.setOrientation(LinearLayout.VERTICAL);
					footLeftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					footLeftLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					leftLayout.setLayoutParams(footLeftLp);
					
					
					TextView contentTitle = new TextView(this);
					contentTitle.setTextSize(14);
					contentTitle.setText(topicDiscuss.getUserName());
					contentTitle.setTextColor(Color.parseColor("#707070"));
					
					TextView contentTime = new TextView(this);
					contentTime.setText(RelativeDateFormat.format(topicDiscuss.getCreateDate()));
					contentTime.setTextSize(12);
					contentTime.setTextColor(Color.parseColor("#707070"));
					
					leftLayout.addView(contentTitle);
					leftLayout.addView(contentTime);
					
					headerLayout.addView(leftLayout);
					
					
					
					LinearLayout zanLayout = new LinearLayout(this);
					ViewGroup.MarginLayoutParams zanMap = 
							new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams zanLayoutLp = new RelativeLayout.LayoutParams(zanMap);
					zanLayout.setOrientation(LinearLayout.VERTICAL);
					zanLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					zanLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					zanLayoutLp.setMargins(0, 0, 11,0);
					zanLayout.setLayoutParams(zanLayoutLp);
					zanLayout.setGravity(Gravity.RIGHT);
					
					
					final ImageView zanIamge = new ImageView(this);
					LinearLayout.LayoutParams zanLp = new LinearLayout.LayoutParams(30,30);
					zanIamge.setLayoutParams(zanLp);
					if( zanDiscurssIds != null && zanDiscurssIds.contains(topicDiscuss.getId())){
						zanIamge.setImageResource(R.drawable.query_content_zan_done);
					}else{
						zanIamge.setImageResource(R.drawable.query_content_zan);
					}
					zanIamge.setBackgroundColor(Color.parseColor("#00000000"));
					zanIamge.setScaleType(ScaleType.CENTER_INSIDE);
					
					
					final TextView zanView = new TextView(this);
					LinearLayout.LayoutParams zanViewLp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					zanView.setLayoutParams(zanViewLp);
					String showZanText = "";
					if( topicDiscuss.getPraiseCount() >= 10000){
						showZanText = (topicDiscuss.getPraiseCount()/10000) + "万+";
					}else if(topicDiscuss.getPraiseCount() >= 1000){
						showZanText = (topicDiscuss.getPraiseCount()/1000) + "千+";
					}else{
						showZanText = topicDiscuss.getPraiseCount()+"";
					}
					zanView.setText(showZanText);
					zanView.setTextColor(Color.parseColor("#707070"));
					zanView.setTextSize(12);
					zanView.setPadding(10, 0, 10, 0);
					zanLayout.addView(zanIamge);
					zanLayout.addView(zanView);
					headerLayout.addView(zanLayout);
					
					
					
					TextView content = new TextView(this);
					content.setText(topicDiscuss.getContent());
					content.setTextSize(14);
					contentTimeLayout.addView(headerLayout);
					contentTimeLayout.addView(content);
					
					
					if(topicDiscuss.getTdsList() != null &&topicDiscuss.getTdsList().getElementsSize()>0){
						for(int i = 0;i<topicDiscuss.getTdsList().getElementsSize();i++ ){
							LinearLayout answerLayout = new LinearLayout(this);
							LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							answerLayout.setLayoutParams(answerLayoutParams);
							answerLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
							
							 final TopicDiscussSecond topicDiscussSecond = topicDiscuss.getTdsList().getElements().get(i);
							TextView textView = new TextView(this);
							textView.setLayoutParams(answerLayoutParams);
							String html = "<font color='#808080'>"+TextUtils.htmlEncode(topicDiscussSecond.getUserName())+"</font>" ;
							if( !StringUtils.isEmpty(topicDiscussSecond.getAnswerUserName())){
								html += "<font color='#505050'>回复</font>"+"<font color='#808080'>"+TextUtils.htmlEncode(topicDiscussSecond.getAnswerUserName())+"</font>" ;
							}
							textView.setText(Html.fromHtml(html
									+":"+"<font color='#505050'>"+TextUtils.htmlEncode(topicDiscussSecond.getContent())+"</font>"));
							answerLayout.addView(textView);
							
							contentTimeLayout.addView(answerLayout);
							
							
							
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									disId = topicDiscuss.getId();
									answerContent.requestFocus();
									answerContent.setHint("回复["+topicDiscussSecond.getUserName()+"]");
									//自动弹出键盘  
									InputMethodManager inputManager =                
											(InputMethodManager)answerContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                  
									inputManager.showSoftInput(answerContent,0);  
								}
							});
							
							
						}
					}
					
					titleLayout.addView(headerImageLayout);
					titleLayout.addView(contentTimeLayout);
					
					
					View view = new View(this);
					ViewGroup.LayoutParams topLp = new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					view.setLayoutParams(topLp);
					view.setBackgroundColor(Color.parseColor("#E0E0E0"));
					
					// Rows are appended after any existing ones in the activity's container, so
					// each page extends the list.
					this.answerLayout.addView(titleLayout);
					this.answerLayout.addView(view);
					
					titleLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							disId = topicDiscuss.getId();
							answerContent.requestFocus();
							answerContent.setHint("回复["+topicDiscuss.getUserName()+"]");
							//自动弹出键盘  
							InputMethodManager inputManager =                
									(InputMethodManager)answerContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                  
							inputManager.showSoftInput(answerContent,0);  
						}
					});
					
					zanLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if( zanDiscurssIds != null && zanDiscurssIds.contains(topicDiscuss.getId())){
								toastUtils.showToast("你已点过赞了");
							}else{
								zanDiscurssIds.add(topicDiscuss.getId());
								SPUtils.put(getApplicationContext(), "loadZanDissIds.ids", JSONUtils.toJson(zanDiscurssIds));
								zanAction(topicDiscuss.getId(),zanView,zanIamge,"1");
							}
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * topic must be set before this runs. The name shown is the topic author's,
	 * cut to its first 12 chars; a 15 char name keeps chars 0 to 11.
	 */
	private void initContent(){
		// Uses the same local-then-CDN avatar lookup as the rows, keyed by the topic author's id.
		final String headerPath = BaseApplication.getHeaderPicturePath()+File.separator+topic.getUserId()+".jpg";
		//  如果本地文件不在，直接到cdn下载 , 
		Bitmap backDraw = ImageFactory.decodeFile(headerPath);
		if(backDraw == null){
			String headerUrl = super.getCdnUrl() + "/avatar/"+topic.getUserId()+".jpg";
			ImageLoader.getInstance().loadImage(headerUrl,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					userImage.setImageResource(R.drawable.me_defalut_header);
				}
				@Override
				public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
					userImage.setImageBitmap(loadedImage);
					FileUtils.saveFile(loadedImage,headerPath);
				}
			});
		}else{
			userImage.setImageBitmap(backDraw);
		}
		
		String showName = "";
		if( topic.getUserName().length()>12){
			showName = topic.getUserName().substring( 0, 12);
		}else{
			showName = topic.getUserName();
		}
		userNameView.setText(showName);
		titleView.setText(topic.getTitle());
		contentView.setText(topic.getContent());
		
		// Each comma-separated URL gets its own ImageView. The cache file name is the text after
		// the last "/" (for example "x/y/a.jpg" gives "a.jpg"), looked up under
		// getImageCacheRoot().
		if( !StringUtils.isEmpty(topic.getImageBigUrls())){
			String[] imageUrls = topic.getImageBigUrls().split(",");
			for( String url : imageUrls){
				final ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				imageParams.setMargins(0, 22, 0, 0);
				imageView.setLayoutParams(imageParams);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				final String fileName = url.substring(url.lastIndexOf("/")+1);
				Bitmap draw = ImageFactory.decodeFile(BaseApplication.getImageCacheRoot()+"/"+fileName);
				if( draw == null ){
					ImageLoader.getInstance().loadImage(url,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							imageView.setImageResource(R.drawable.image_loading);
						}
						@Override
						public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
							imageView.setImageBitmap(loadedImage);
							FileUtils.saveBbsCacheFile(loadedImage,fileName);
						}
					});
				}else{
					imageView.setImageBitmap(draw);
				}
				
				
				
				contentImage.addView(imageView);
			}
			
		}
		timeView.setText(RelativeDateFormat.format(topic.getCreateDate()));
		if( !StringUtils.isEmpty(topic.getTag())){
			// Tags are comma-separated: "a,b" becomes "#a #b"; an empty tag clears the text.
			String tag = topic.getTag().replace(",", " #");
			tagView.setText("#"+tag);
		}else{
			tagView.setText("");
		}
		
		
		// 赞
		if( zanTopicIds != null && zanTopicIds.contains(topic.getId())){
			zanImage.setImageResource(R.drawable.query_content_zan_done);
		}else{
			zanImage.setImageResource(R.drawable.query_content_zan);
		}
		
		String showZanText = "";
		if( topic.getPraiseCount() >= 10000){
			showZanText = (topic.getPraiseCount()/10000) + "万+";
		}else if(topic.getPraiseCount() >= 1000){
			showZanText = (topic.getPraiseCount()/1000) + "千+";
		}else{
			showZanText = topic.getPraiseCount()+"";
		}
		zanView.setText(showZanText);
		
		String showAnswerText = "";
		// Discussion counts use the same bands as likes, so 10000 discussions show as "1万+".
		if( topic.getDiscussCount() >= 10000){
			showAnswerText = (topic.getDiscussCount()/10000) + "万+";
		}else if(topic.getDiscussCount() >= 1000){
			showAnswerText = (topic.getDiscussCount()/1000) + "千+";
		}else{
			showAnswerText = topic.getDiscussCount()+"";
		}
		
		answerView.setText(showAnswerText);
		
		// setOnClickListener replaces any earlier listener, so repeated calls from initData leave
		// a single handler, passing the topic's own count and icon views.
		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( zanTopicIds != null && zanTopicIds.contains(topic.getId())){
					toastUtils.showToast("你已点过赞了");
				}else{
					zanTopicIds.add(topic.getId());
					SPUtils.put(getApplicationContext(), "loadZanTopicIds.ids", JSONUtils.toJson(zanTopicIds));
					zanAction(topic.getId(),zanView,zanImage,"0");
				}
			}
		});
		
	}
	
	
	/**
	 * Posts a like; type "0" is used for the topic and "1" for a discussion. On success "赞+1" is
	 * shown and the icon and count change; otherwise the server's message is shown. Exceptions
	 * are only logged, and the id stays recorded locally.
	 */
	@Background
	public void zanAction(long id,final TextView zanView,final ImageView zanImage,String type){
		// Runs on a background thread; updateZanUi is @UiThread, so the view changes it makes are
		// moved to the main thread.
		try{
			String url = super.getBaseUrl() +"/bbs/clickPraise";
			Map<String,String> params = super.getBaseParams();
			params.put("type", type);
			params.put("id", id+"");
			Log.i("zanAction params ==", params+"");
			String result = HttpUtils.doPost(url,params, cookie);
			Log.i("zanAction ==", result+"");
			if( JSONUtils.isSuccess(result)){
				toastUtils.showToast("赞+1");
				updateZanUi(zanView,zanImage);
			}else{
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds one to the number currently shown, so "999" becomes "1000". A shortened text such as
	 * "1千+" cannot be parsed; the exception is swallowed after the icon has already switched, and
	 * the count text stays as it was.
	 */
	@UiThread
	public void updateZanUi(TextView zanView,ImageView zanImage){
		try{
			zanImage.setImageResource(R.drawable.query_content_zan_done);
			String count = zanView.getText().toString();
			zanView.setText((Integer.valueOf(count)+1)+"");
		}catch(Exception ex){
		}
	}
	
	/**
	 * Attaches the scroll-paging, back and submit listeners; init calls it once, after its try
	 * block.
	 */
	private void addEvents(){
		// Each touch checks whether the scroll view has reached its bottom, that is, whether
		// scrollY plus the view height is at least the measured height of its only child. If so, a
		// new "加载中..." placeholder is appended and the next page is fetched. While the placeholder
		// is still visible, the touch is passed straight on. This means one page request is in
		// flight at a time until loadAnswerUi, or initAnswer on a failure, hides the placeholder.
		answerScroll.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public synchronized boolean onTouch(View v, MotionEvent event) {
				try{
					// The first child is the scrolling content whose height is compared below; any
					// exception in this check is swallowed, and the touch is still passed on.
					View childView = answerScroll.getChildAt(0);
					if( loadData != null && loadData.getVisibility() == View.VISIBLE){
						return onTouchEvent(event);
					}
					// Example: a scrollY of 1200 plus a height of 800 reaches a child measured at
					// 2000, so a page is requested; at scrollY 1100 nothing happens.
					if (answerScroll.getScrollY()+ answerScroll.getHeight() >= childView.getMeasuredHeight()) {
						isLoading = true;
						// 滚动到底部
						loadData = new TextView(QueryContentActivity.this);
						loadData.setGravity(Gravity.CENTER);
						loadData.setText("加载中...");
						loadData.setTextSize(16);
						loadData.setTextColor(Color.parseColor("#FF6156"));
						answerLayout.addView(loadData);
						initAnswer();
					}
				}catch(Exception e){
				}
				// Returns the activity's onTouchEvent result, which for ordinary touches is false,
				// so the ScrollView still scrolls.
				return onTouchEvent(event);
			}
		});
		
		// 返回按钮
		queryHeaderBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A positive bbsId means the topic was opened by an id from "toUrl"; Back then
				// calls doActivity with QueryMainActivity_ instead of only finishing.
				if( bbsId > 0){
					doActivity(QueryMainActivity_.class);
				}else{
					finish();
				}
			}
		});
		
		// 提交回复
		submitAnswer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same path as the keyboard Enter key in dispatchKeyEvent.
				answerContent();
			}
		});
	}
	
	
	/** 按输入键盘的确定键提交回复 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter key press (its down event) goes through answerContent before normal dispatch continues.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			answerContent();
		}
		// The Enter event is still dispatched normally afterwards.
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Guests are refused. Otherwise the trimmed input must be non-empty and at most 140 chars.
	 * String.length counts UTF-16 units, so a few emoji count double. Both lists are cleared
	 * once the server's response carries the refreshed pages, which are then redrawn; a failed
	 * reply leaves them as they were.
	 */
	@UiThread
	public void answerContent(){
		
		if( appContext.getUserInfo().getUserStatus()==UserInfo.UserStatus.GUEST){
			toastUtils.showToast("请先注册绑定账号",true);
		}else{
			// trim removes surrounding spaces before the empty and length checks, so input made
			// only of spaces counts as empty.
			String answerStr = answerContent.getEditableText().toString().trim();
			if( StringUtils.isEmpty(answerStr)){
				toastUtils.showToast("请填写回复内容...");
			}else if( answerStr.length() > 140){
				toastUtils.showToast("回复内容已超过140个字,请编辑后再回复");
			}else{
				dialog = new SweetAlertDialog(this ,SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("提交回复...");
				if(!isFinishing()){
					dialog.show();
				}
				// The reply target is recovered from the hint: "回复[Tom]" splits at "[" and "]" to
				// give "Tom". A hint equal to "回复@楼主" skips the parsing and is passed on as it
				// stands.
				String answerUserName = answerContent.getHint().toString();
				if( !StringUtils.isEmpty(answerUserName) && !answerUserName.equals("回复@楼主")){
					answerUserName = answerUserName.split("\\[")[1].split("\\]")[0];
				}
				// submitAnswer is @Background, so the input is cleared at once without waiting for
				// the server's reply.
				submitAnswer(answerStr,answerUserName);
				answerContent.setText("");
			}
		}
	}
	
	
	@Background
	public void submitAnswer(String answerStr,String answerUserName){
		String url = super.getBaseUrl() + SUBMIT_ANSWER_URL;
		Map<String,String> params = super.getBaseParams();
		params.put("content", answerStr);
		// userName is sent only when a target name was found; disId and topicId are always sent.
		if(!StringUtils.isEmpty(answerUserName)){
			params.put("userName", answerUserName);
		}
		
		// disId is not reset after a successful reply, so the next reply goes to the same
		// discussion until initData or another tap changes it.
		params.put("disId", disId+"");
		
		
		params.put("topicId", topic.getId()+"");
		try {
			String result = HttpUtils.doPost(url,params, cookie);
			// The dismiss is skipped once the activity is finishing.
			if(!isFinishing()){
				dialog.dismiss();
			}
			if( JSONUtils.isSuccess(result)){
				// Unlike loadBbsTable, a missing discusses entry is accepted here and leaves
				// topicDiscusses null, which makes loadAnswerUi draw no rows.
				if(JSONUtils.getData(result).get("discusses")!=null){
					topicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("discusses").toString(),
							new TypeToken<HibernatePage<TopicDiscuss>>(){});
				}else{
					topicDiscusses = null;
				}
				if(JSONUtils.getData(result).get("hotDiscusses")!=null){
					hotTopicDiscusses = JSONUtils.fromJson(JSONUtils.getData(result).get("hotDiscusses").toString(),
							new TypeToken<HibernatePage<TopicDiscuss>>(){});
				}else{
					hotTopicDiscusses = null;
				}
				// The clear is queued to the main thread before loadAnswerUi queues its own work,
				// so the old rows are gone before the returned pages are drawn.
				runOnUiThread(() -> { answerLayout.removeAllViews(); hotLayout.removeAllViews(); });
				loadAnswerUi();
				toastUtils.showToast("回复成功");
			}else{
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!isFinishing()){
				dialog.dismiss();
			}
			toastUtils.showToast("网络异常,请检查网络...");
		}
	}
		
	/**
	 * Back with a repeat count of 0 finishes the screen, even when bbsId is set, unlike the header
	 * back button. Every key returns false without calling super, so Activity's default key
	 * handling is not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			finish();
		}
		return false;
	}
	
	
	/**
	 * 忽略触控事件处理中抛出的 IllegalArgumentException
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// Starts at false, so an event whose handling threw is reported as not consumed.
		boolean result = false;
		try{
			result = super.onTouchEvent(ev);
		}catch (IllegalArgumentException e) {
		}
		return result;
	}
}
