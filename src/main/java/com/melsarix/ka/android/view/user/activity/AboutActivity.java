/*
 * Shows app and contact details from the cached AppIndex, compares the installed version with the
 * server's version, and offers an update when the server's is higher. Confirming the update opens
 * a progress dialog, starts a background download and starts a main-thread ticker that shows a
 * made-up percentage. The pDialog field is shared: the download dismisses it, and that stops the
 * ticker. A download that fails, or whose APK is not signed like this app, reopens the update
 * dialog; otherwise the APK goes to the system installer.
 */
package com.melsarix.ka.android.view.user.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.main.domain.AppIndex;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * @Description:关于
 * 
 */
@EActivity(R.layout.activity_me_about)
public class AboutActivity extends BaseActivity {

	@ViewById
	LinearLayout meHeaderBack;

	@ViewById
	TextView aboutContext, aboutNewVersion, aboutWebChat, aboutEmail,
			aboutUrl, aboutNowVersion, aboutVersionLog;

	@ViewById
	LinearLayout layoutUpdate, showUpdate;

	@Bean
	ToastUtils toastUtils;

	AppIndex appIndex;

	SweetAlertDialog pDialog;

	private Handler timeHandler;

	/**
	 * The simulated progress starts at a random value from 0 to 4.
	 */
	private int downLoadNumber = new Random(System.currentTimeMillis())
			.nextInt(5);

	@Override
	@AfterViews
	public void init() {
		super.init();
		// Bound to the main looper, so the ticker's runnable runs on the UI thread and may touch
		// the dialog.
		timeHandler = new Handler(getApplicationContext().getMainLooper());
		appIndex = appContext.getAppIndex();
		aboutContext.setText(appIndex.getAppContext());
		aboutUrl.setText(appIndex.getAppUrl());
		aboutWebChat.setText(appIndex.getOfficialWebChat());
		aboutEmail.setText(appIndex.getOfficialEmail());
		// Drops the dots and reads the rest as an integer: "1.2.3" becomes 123. The server's
		// getVersion() must also be a plain integer string for the comparison below to parse.
		int nowVersion = Integer.valueOf(getVersion().replace(".", ""));
		aboutNowVersion.setText(nowVersion + "");
		if (nowVersion < Integer.valueOf(appIndex.getVersion())) {
			showUpdate.setVisibility(View.VISIBLE);
			layoutUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showUpdate();

				}
			});
		}
		aboutNewVersion.setText(appIndex.getVersion());
		// The server marks line breaks in the change log with "|".
		aboutVersionLog.setText(appIndex.getContent().replace("|", "\n"));

		meHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void showUpdate() {
		SweetAlertDialog dialog = new SweetAlertDialog(AboutActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		dialog.setTitleText(appIndex.getContent().replace("|", "\n"));
		dialog.setCancelText("取消").setConfirmText("点击更新");
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				// Kept in a field because updateDownLoad and downLoadAndInstallApp both read it.
				// It is created before either call, so neither sees null.
				pDialog = new SweetAlertDialog(AboutActivity.this, SweetAlertDialog.PROGRESS_TYPE);
				pDialog.setTitleText("吼吼...");
				pDialog.setCancelable(false);
				if (!isFinishing()) {
					pDialog.show();
				}
				// This runs in the background and returns at once, so the ticker below starts
				// while the download is still running.
				downLoadAndInstallApp();
				updateDownLoad();
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void updateDownLoad() {
		// Drops any earlier ticker, so a second confirm does not run two loops on one counter.
		timeHandler.removeCallbacksAndMessages(null);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Each tick adds 0 to 14, but a step that would pass 98 is skipped. For example,
				// 95 + 5 = 100 is skipped and 95 stays. The ticker reposts itself every second
				// until the activity is finishing or the download has closed the progress dialog.
				int number = new Random(System.currentTimeMillis()).nextInt(15);
				if (downLoadNumber + number <= 98) {
					downLoadNumber = downLoadNumber + number;
				}
				if (!isFinishing() && pDialog.isShowing()) {
					pDialog.setTitleText("吼吼..." + downLoadNumber + "%");
					timeHandler.postDelayed(this, 1000);
				}
			}
		};
		timeHandler.postDelayed(runnable, 0);
	}

	@Background
	public void downLoadAndInstallApp() {
		String updateAppFile = BaseApplication.getUpdateAppPath()
				+ File.separator + "xiguafuwu.apk";

		File file = HttpUtils.downLoadAndSaveFileToFile(
				appContext.getAppIndex().getUrl(), updateAppFile);
		// A downloaded file is kept only if isSignedAsThisApp accepts it. Otherwise it is deleted
		// and handled like a failed download.
		if (file != null && !isSignedAsThisApp(file)) {
			file.delete();
			file = null;
		}
		if (file == null) {
			// Dismissing the dialog also ends the ticker, whose isShowing check then fails. The
			// update dialog is reopened on the UI thread so the user can try again.
			pDialog.dismiss();
			runOnUiThread(() -> showUpdate());
			toastUtils.showToast("更新异常");
		} else {
			pDialog.dismiss();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The file URI with the package-archive MIME type hands the APK to the system
			// installer.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Returns true only if the archive parses, has at least one signature, has this app's package
	 * name, and has signatures equal to the installed ones in the same order. A
	 * NameNotFoundException counts as not matching.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any pending tick, so the runnable does not touch the dialog after the activity is
		// gone.
		timeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen and later repeats of it are ignored. Either way
		// false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
