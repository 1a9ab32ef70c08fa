/*
 * Runs a timed multiple-choice identity check. On creation it shows a progress dialog and fetches
 * the questions in the background. On the UI thread it then builds one title-plus-RadioGroup block
 * per question, appends a submit button and starts a ten-minute countdown. Submitting turns each
 * question's fields and its chosen option number into numbered request parameters and posts them
 * in the background; on success it stores the returned user info in the app context and opens the
 * report screen. The steps share the questions list, the reused dialog field and the child order
 * of pbcAnswerQuestions, and a login timeout from either request sends the user to the image-code
 * screen.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.pbc.domain.PbcQuestion;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The annotation generates the subclass PbcAnswerActivity_, which is the class the retry path
 * below launches.
 */
@EActivity(R.layout.activity_pbc_answer)
public class PbcAnswerActivity extends BaseActivity {

	/**
	 * Holds one vertical block per question in list order, then the submit button last;
	 * bulidParams relies on child i matching questions.get(i).
	 */
	@ViewById
	LinearLayout pbcAnswerQuestions;
	@ViewById
	ImageButton pbcHeaderBack;
	@ViewById
	TextView pbcChoseUser;
	@ViewById
	TextView overTimeView;

	@Bean
	ToastUtils toastUtils;
	/**
	 * Filled by loadQuestions from the server response and read by loadQuestionsUI and
	 * bulidParams, so neither may run before a successful load.
	 */
	private List<PbcQuestion> questions;
	/**
	 * First holds the loading spinner; the submit handler replaces it with a new submission
	 * spinner, and each background method dismisses whichever dialog is current.
	 */
	private SweetAlertDialog dialog;
	private Handler timeHandler = new Handler();
	/**
	 * Seconds left to answer, starting at 600 (ten minutes).
	 */
	private long overTime = 10 * 60;
	/**
	 * Runs once a second on the main handler. While time remains it decrements before displaying,
	 * so the first tick shows 599 as 9分59秒. At zero it stops rescheduling and offers a retry that
	 * launches a fresh copy of this screen, or a cancel that only closes the dialog.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (overTime <= 0) {
				SweetAlertDialog confirmDialog = new SweetAlertDialog(
						PbcAnswerActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
				confirmDialog.setTitleText("遗憾！您未能在10分钟内\n回答完所有问题");
				confirmDialog.setConfirmText("重新验证");
				confirmDialog
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								doActivity(PbcAnswerActivity_.class);
							}
						});
				confirmDialog.setCancelText("算了");
				confirmDialog
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						});
				// Showing a dialog for an activity that is already finishing can fail, so the
				// dialog is skipped in that case.
				if (!isFinishing()) {
					confirmDialog.show();
				}
			} else {
				overTime--;
				overTimeView.setText(overTime / 60 + "分" + overTime % 60 + "秒");
				timeHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	@AfterViews
	public void init() {
		// The spinner is shown before loadQuestions starts, so the background call always has a
		// dialog to dismiss.
		super.init();
		pbcChoseUser.setVisibility(View.VISIBLE);
		dialog = new SweetAlertDialog(PbcAnswerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText("正在努力加载中......");
		if (!isFinishing()) {
			dialog.show();
		}
		loadQuestions();
		addEvent();
	}

	private void addEvent() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		pbcChoseUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doActivity(PbcChoseUserActivity_.class, false);
			}
		});
	}

	/**
	 * Runs off the UI thread. The list is parsed with a Gson TypeToken because a generic List type
	 * can't be given as a class literal, and building the views is handed to the UI-thread method
	 * loadQuestionsUI.
	 */
	@Background
	public void loadQuestions() {
		try {
			String url = super.getBaseUrl() + "/pbc/user/answerCheck";
			Map<String, String> params = super.getBaseParams();
			// The app context must already hold a default record; if it doesn't, the call throws
			// and the catch shows the network error toast.
			params.put("userPbcInfoId", appContext.getDefaultUserPbcInfo()
					.getId()
					+ "");
			String result = HttpUtils.doPost(url, params, cookie);
			dialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				String quetionsStr = JSONUtils.getData(result).get("questions")
						.toString();
				questions = new Gson().fromJson(quetionsStr,
						new TypeToken<List<PbcQuestion>>() {
						}.getType());
				loadQuestionsUI();
			} else {
				// A failure flagged as a login timeout sends the user to the image-code screen;
				// any other failure shows the server's own message.
				if (JSONUtils.pbcLoginTimeout(result)) {
					toastUtils.showToast("登录状态超时,请输入验证码重新登录", true);
					doActivity(PbcImageActivity_.class, false);
				} else {
					toastUtils.showToast(JSONUtils.getMessage(result), true);
				}
			}
		} catch (Exception e) {
			dialog.dismiss();
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后重试", true);
		}
	}

	@UiThread
	public void loadQuestionsUI() {
		SweetAlertDialog confirmDialog = new SweetAlertDialog(
				PbcAnswerActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		confirmDialog.setTitleText("提交查询申请,央行需先验证本人身份信息,请如实回答.");
		confirmDialog.setConfirmText("确定");
		confirmDialog
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
		if (!isFinishing()) {
			confirmDialog.show();
		}

		// Each block holds the bold question text as child 0 and its RadioGroup as child 1.
		for (PbcQuestion pbcQuestion : questions) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView textView = new TextView(this);
			textView.setText("问题：" + pbcQuestion.getQuestion());
			textView.setTextSize(14);
			textView.setPadding(15, 5, 15, 0);
			TextPaint tp = textView.getPaint();
			tp.setFakeBoldText(true);
			layout.addView(textView);

			// All five options share one RadioGroup, so checking one unchecks the others. Each
			// listener swaps the custom checked and unchecked drawables because the default button
			// drawable has been replaced.
			RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setPadding(30, 5, 10, 10);

			RadioButton radioButton1 = new RadioButton(this);
			radioButton1.setButtonDrawable(R.drawable.radiobutton_unchecked);
			radioButton1.setText(pbcQuestion.getOptions1());
			radioButton1.setTextSize(14);
			radioButton1
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_checked);
							} else {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_unchecked);
							}
						}
					});
			radioGroup.addView(radioButton1);

			RadioButton radioButton2 = new RadioButton(this);
			radioButton2.setText(pbcQuestion.getOptions2());
			radioButton2.setButtonDrawable(R.drawable.radiobutton_unchecked);
			radioButton2
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_checked);
							} else {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_unchecked);
							}
						}
					});
			radioButton2.setTextSize(14);
			radioGroup.addView(radioButton2);

			RadioButton radioButton3 = new RadioButton(this);
			radioButton3.setText(pbcQuestion.getOptions3());
			radioButton3.setButtonDrawable(R.drawable.radiobutton_unchecked);
			radioButton3
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_checked);
							} else {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_unchecked);
							}
						}
					});
			radioButton3.setTextSize(14);
			radioGroup.addView(radioButton3);

			RadioButton radioButton4 = new RadioButton(this);
			radioButton4.setText(pbcQuestion.getOptions4());
			radioButton4.setButtonDrawable(R.drawable.radiobutton_unchecked);
			radioButton4
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_checked);
							} else {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_unchecked);
							}
						}
					});
			radioButton4.setTextSize(14);
			radioGroup.addView(radioButton4);

			RadioButton radioButton5 = new RadioButton(this);
			radioButton5.setText(pbcQuestion.getOptions5());
			radioButton5.setButtonDrawable(R.drawable.radiobutton_unchecked);
			radioButton5
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_checked);
							} else {
								buttonView
										.setButtonDrawable(R.drawable.radiobutton_unchecked);
							}
						}
					});
			radioButton5.setTextSize(14);
			radioGroup.addView(radioButton5);

			// Adding the group after the title puts it at index 1, the index bulidParams reads.
			layout.addView(radioGroup);
			pbcAnswerQuestions.addView(layout);
		}

		// Added after the loop so it sits past the last question index and is never read as a
		// question block.
		Button submitButton = new Button(this);
		submitButton.setText("提交答案");
		submitButton.setBackgroundColor(Color.parseColor("#019AFF"));
		submitButton.setTextColor(Color.parseColor("#ffffff"));
		submitButton.setTextSize(16);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, 15, 30, 20);
		submitButton.setLayoutParams(params);
		pbcAnswerQuestions.addView(submitButton);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A null map means some question is unanswered, so nothing is sent and the
				// countdown keeps running.
				Map<String, String> params = bulidParams();
				if (params != null) {
					dialog = new SweetAlertDialog(PbcAnswerActivity.this, SweetAlertDialog.PROGRESS_TYPE);
					dialog.setTitleText("RSA加密提交答案中...");
					dialog.show();
					submitAnswer(params);
				}
			}
		});

		// The countdown starts only once the questions are on screen; a delay of 0 runs the first
		// tick at once.
		timeHandler.postDelayed(runnable, 0);
	}

	@Background
	public void submitAnswer(Map<String, String> params) {
		try {
			// Like loadQuestions, this runs off the UI thread and shares the same login-timeout
			// handling.
			String url = super.getBaseUrl() + "/pbc/user/answer";
			String result = HttpUtils.doPost(url, params, cookie);
			if (!isFinishing()) {
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils
						.getData(result).get("userPbcInfo").toString(),
						UserPbcInfo.class);
				appContext.setDefaultUserPbcInfo(userPbcInfo);

				// When the response has no userPbcInfos, the stored list is cleared rather than
				// left as it was.
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(
							JSONUtils.getData(result).get("userPbcInfos")
									.toString(),
							new TypeToken<List<UserPbcInfo>>() {
							});
					appContext.setUserPbcInfos(userPbcInfos);
				} else {
					appContext.setUserPbcInfos(null);
				}
				// A non-empty server message is shown in preference to the default success text.
				if (!StringUtils.isEmpty(JSONUtils.getMessage(result))) {
					toastUtils.showToast(JSONUtils.getMessage(result), true);
				} else {
					toastUtils.showToast("答题成功,请等待收取结果", true);
				}
				doActivity(PbcReportApplyAcitvity_.class);
			} else {
				if (JSONUtils.pbcLoginTimeout(result)) {
					toastUtils.showToast("登录状态超时,请输入验证码重新登录", true);
					doActivity(PbcImageActivity_.class, false);
				} else {
					toastUtils.showToast(JSONUtils.getMessage(result), true);
				}
			}
		} catch (Exception e) {
			if (!isFinishing()) {
				dialog.dismiss();
			}
			toastUtils.showToast("服务异常,请重试即可.", true);
		}
	}

	/**
	 * For question i every field is sent with the suffix _i, plus answerResult_i holding 1 to 5.
	 * For example, picking the third option of the first question gives answerResult_0=3. The
	 * method returns null, after a toast, at the first unanswered question.
	 */
	private Map<String, String> bulidParams() {
		Map<String, String> params = super.getBaseParams();
		params.put("userPbcInfoId", appContext.getDefaultUserPbcInfo().getId()
				+ "");
		for (int i = 0; i < questions.size(); i++) {
			PbcQuestion question = questions.get(i);
			params.put("derivativeCode_" + i, question.getDerivativeCode());
			params.put("businessType_" + i, question.getBusinessType());
			params.put("questionNo_" + i, question.getQuestionNo());
			params.put("kbaNum_" + i, question.getKbaNum());
			params.put("question_" + i, question.getQuestion());
			params.put("options1_" + i, question.getOptions1());
			params.put("options2_" + i, question.getOptions2());
			params.put("options3_" + i, question.getOptions3());
			params.put("options4_" + i, question.getOptions4());
			params.put("options5_" + i, question.getOptions5());

			// each question layout holds its title first and its RadioGroup second
			RadioGroup radioGroup = (RadioGroup) ((LinearLayout) pbcAnswerQuestions
					.getChildAt(i)).getChildAt(1);
			int checkedId = radioGroup.getCheckedRadioButtonId();
			// getCheckedRadioButtonId returns -1 when nothing in the group is checked.
			if (checkedId <= 0) {
				Toast.makeText(this, "有问题未选择答案~", Toast.LENGTH_SHORT).show();
				return null;
			}
			// RadioGroup gives each added button a generated id when it has none, so the checked
			// id finds the button again.
			RadioButton rb = (RadioButton) findViewById(checkedId);
			String choseText = rb.getText().toString();
			// The answer is matched by text, so the lowest-numbered option with equal text wins;
			// if no option matches, no answerResult_i is put.
			if (question.getOptions1().equals(choseText)) {
				params.put("answerResult_" + i, "1");
			} else if (question.getOptions2().equals(choseText)) {
				params.put("answerResult_" + i, "2");
			} else if (question.getOptions3().equals(choseText)) {
				params.put("answerResult_" + i, "3");
			} else if (question.getOptions4().equals(choseText)) {
				params.put("answerResult_" + i, "4");
			} else if (question.getOptions5().equals(choseText)) {
				params.put("answerResult_" + i, "5");
			}
		}

		return params;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the runnable no longer updates views or shows a dialog after the
		// activity is destroyed.
		timeHandler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back counts; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
