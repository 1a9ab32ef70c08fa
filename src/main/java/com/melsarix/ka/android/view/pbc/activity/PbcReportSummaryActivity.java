/*
 * Loads one credit report for the user's default record, shows its summary counts, and lets the
 * user open a section or switch to another report. init wires the click handlers, shows a progress
 * dialog and starts loadReport. loadReport posts to the server off the UI thread and stores the
 * report and the optional report list, then calls showReportDetail or showErrorMsg, both of which
 * run on the UI thread. pbcReportInfo is the shared state: every detail click and showReportDetail
 * read it, and it is replaced either by a load or by a report returned to onActivityResult. A
 * failed load offers a retry that reruns init from the start.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.pbc.domain.PbcCreditInfo;
import com.melsarix.ka.android.view.pbc.domain.PbcReportInfo;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pbc_report_summary)
public class PbcReportSummaryActivity extends BaseActivity {

    /**
     * Record the report is loaded for; its id is the only request parameter added to the base
     * parameters.
     */
    private UserPbcInfo userPbcInfo;

    /**
     * Progress dialog created by each init call and dismissed by loadReport on both its success
     * and its failure path.
     */
    SweetAlertDialog dialog;

    @ViewById
    TextView creditDelayNumber;
    @ViewById
    TextView reportSummaryReportNo;
    @ViewById
    TextView creditAliveNumber;
    @ViewById
    TextView roomAliveNumber;
    @ViewById
    TextView roomTotalNumber;
    @ViewById
    TextView creditAssureNumber;
    @ViewById
    TextView roomAssureNumber;
    @ViewById
    TextView otherAliveNumber;
    @ViewById
    TextView roomDelayNumber;
    @ViewById
    TextView creditTotalNumber;
    @ViewById
    TextView otherDelayNumber;
    @ViewById
    TextView reportSummaryTime;
    @ViewById
    TextView otherTotalNumber;
    @ViewById
    TextView reportSummaryName;
    @ViewById
    TextView otherAssureNumber;
    @ViewById
    ImageButton showPbcReports;
    @ViewById
    TextView reportSummaryIdNo;
    @ViewById
    LinearLayout creditDetail;
    @ViewById
    LinearLayout roomDetail;
    @ViewById
    LinearLayout queryDetail;
    @ViewById
    LinearLayout commonDetail;
    @ViewById
    LinearLayout otherDetail;
    @ViewById
    TextView reportSummaryMarry;
    @ViewById
    TextView companyQueryNumber;
    @ViewById
    TextView personQueryNumber;
    @ViewById
    ImageButton pbcHeaderBack;

    @Bean
    ToastUtils toastUtils;
    /**
     * Report currently on screen, read at click time by every section handler, so a switched
     * report is what the detail screen receives.
     */
    private PbcReportInfo pbcReportInfo;

    /**
     * Every report returned with the last response that carried a list, or null if none did; it
     * decides whether the switcher shows and feeds the report chooser.
     */
    private List<PbcReportInfo> pbcReportInfos;

    /**
     * Listeners are attached before the load starts, and the dialog is shown before loadReport
     * runs because loadReport is what dismisses it; the retry in showErrorMsg calls this again,
     * creating a fresh dialog and reloading.
     */
    @AfterViews
    @Override
    public void init() {
        super.init();
        addEvent();
        userPbcInfo = appContext.getDefaultUserPbcInfo();
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("努力加载征信报告...");
        // Showing a dialog window for an activity that is already finishing is skipped here and at
        // every other show or dismiss.
        if(!isFinishing()){
            dialog.show();
        }
        loadReport();
    }

    /**
     * All five section rows open the same detail screen with the same two parameters; only the
     * from value, naming the section, differs between them.
     */
    private void addEvent() {
        creditDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> activityParams = new HashMap<String,Object>();
                activityParams.put("pbcReportInfo",pbcReportInfo);
                activityParams.put("from","credit");
                doActivity(PbcReportDetailActivity_.class,activityParams,false);
            }
        });

        roomDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> activityParams = new HashMap<String,Object>();
                activityParams.put("pbcReportInfo",pbcReportInfo);
                activityParams.put("from","room");
                doActivity(PbcReportDetailActivity_.class,activityParams,false);
            }
        });

        otherDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> activityParams = new HashMap<String,Object>();
                activityParams.put("pbcReportInfo",pbcReportInfo);
                activityParams.put("from","other");
                doActivity(PbcReportDetailActivity_.class,activityParams,false);
            }
        });

        commonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> activityParams = new HashMap<String,Object>();
                activityParams.put("pbcReportInfo",pbcReportInfo);
                activityParams.put("from","common");
                doActivity(PbcReportDetailActivity_.class,activityParams,false);
            }
        });

        queryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> activityParams = new HashMap<String,Object>();
                activityParams.put("pbcReportInfo",pbcReportInfo);
                activityParams.put("from","query");
                doActivity(PbcReportDetailActivity_.class,activityParams,false);
            }
        });

        // The header back button and the hardware back key in onKeyDown both just finish this
        // screen.
        pbcHeaderBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PbcReportSummaryActivity.this.finish();
            }
        });

        // Opens the action chooser without passing a report; what it returns arrives in
        // onActivityResult.
        showPbcReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActivity(PbcChoseActionActivity_.class, false);
            }
        });
    }

    /**
     * Any exception, whether from the request, a missing pbcReportInfo key or a JSON parse error,
     * falls through to the same retry dialog; a response that is valid but unsuccessful shows the
     * server's own message instead.
     */
    @Background
    public void loadReport() {
        try {
            String url = getBaseUrl() + "/pbc/user/loadReport";
            Map<String, String> params = getBaseParams();
            // Appending an empty string turns the id into the string value the parameter map
            // needs.
            params.put("userPbcInfoId", userPbcInfo.getId() + "");
            String resultStr = HttpUtils.doPost(url, params, cookie);
            Log.i("loadReport",resultStr+"");
            if(!isFinishing()){
                // The dialog is dismissed before the response is parsed, so it closes on this path
                // whatever the parse outcome.
                dialog.dismiss();
            }
            if(JSONUtils.isSuccess(resultStr)) {
                pbcReportInfo = JSONUtils.fromJson(JSONUtils.getData(resultStr).get("pbcReportInfo").toString(),PbcReportInfo.class);
                // The list is optional: when the key is absent, the list from an earlier load is
                // kept rather than cleared.
                if(JSONUtils.getData(resultStr).get("pbcReportInfos") != null) {
                    pbcReportInfos = JSONUtils.fromJson(JSONUtils.getData(resultStr).get("pbcReportInfos").toString(),new TypeToken<List<PbcReportInfo>>(){});
                }
                // Logs the list size, or 0 when no list has been loaded.
                Log.i("pbcReportInfos",pbcReportInfos != null ? pbcReportInfos.size() + "" :"0");
                showReportDetail();
            }else{
                showErrorMsg(JSONUtils.getMessage(resultStr));
            }
        }catch (Exception e) {
            if(!isFinishing()){
                dialog.dismiss();
            }
            // Exceptions carry no server message, so a fixed text is shown instead.
            showErrorMsg("网络异常,请重试");
        }

    }

    /**
     * Builds a dialog whose confirm button closes it and restarts the whole load through init.
     */
    @UiThread
    public void showErrorMsg(String msg) {
        SweetAlertDialog reloadDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        reloadDialog.setTitleText(msg);
        reloadDialog.setConfirmText("重新加载");
        reloadDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // init is called directly, so the retry repeats listener setup and the progress
                // dialog as well as the request.
                PbcReportSummaryActivity.this.init();
            }
        });
        if(!isFinishing()){
            reloadDialog.show();
        }
    }

    /**
     * Fills the header fields and the fourteen counts from the current report; it is also called
     * after a report is chosen, so it must redraw everything from pbcReportInfo alone.
     */
    @UiThread
    public void showReportDetail() {
        // the report switcher is only offered when there is more than one report
        if(pbcReportInfos != null  && pbcReportInfos.size() > 1) {
            // The switcher is only ever made visible here, never hidden again.
            showPbcReports.setVisibility(View.VISIBLE);
        }
        reportSummaryReportNo.setText(pbcReportInfo.getReportNo());
        reportSummaryName.setText(pbcReportInfo.getName());
        reportSummaryMarry.setText(pbcReportInfo.getMarryType());
        reportSummaryIdNo.setText(pbcReportInfo.getCardNo());
        // The report date is formatted by DateUtils before display.
        reportSummaryTime.setText(DateUtils.getFormatDateOnTime(pbcReportInfo.getGetDate()));
        // Every count below comes from this nested credit object rather than from the report
        // itself.
        PbcCreditInfo pbcCreditInfo = pbcReportInfo.getPbcCreditInfo();
        // Appending an empty string converts each count to text before it is set.
        creditTotalNumber.setText(pbcCreditInfo.getCreditTotalNumber() + "");
        creditAliveNumber.setText(pbcCreditInfo.getCreditAliveNumber() + "");
        creditDelayNumber.setText(pbcCreditInfo.getCreditDelayNumber() + "");
        creditAssureNumber.setText(pbcCreditInfo.getCreditAssureNumber() + "");
        roomTotalNumber.setText(pbcCreditInfo.getRoomTotalNumber() + "");
        roomAliveNumber.setText(pbcCreditInfo.getRoomAliveNumber() + "");
        roomDelayNumber.setText(pbcCreditInfo.getRoomDelayNumber() + "");
        roomAssureNumber.setText(pbcCreditInfo.getRoomAssureNumber() + "");
        otherTotalNumber.setText(pbcCreditInfo.getOtherTotalNumber() + "");
        otherAliveNumber.setText(pbcCreditInfo.getOtherAliveNumber() + "");
        otherDelayNumber.setText(pbcCreditInfo.getOtherDelayNumber() + "");
        otherAssureNumber.setText(pbcCreditInfo.getOtherAssureNumber() + "");
        companyQueryNumber.setText(pbcCreditInfo.getCompanyQueryNumber() + "");
        personQueryNumber.setText( pbcCreditInfo.getPersonQueryNumber() + "");

    }


    /**
     * Dispatch is on resultCode only, so requestCode is ignored, and any code other than 10, 11 or
     * 20 does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: open the report chooser, 20: a report was chosen and is shown
        if(resultCode == 10) {
            Map<String, Object> paras = new HashMap<String,Object>();
            // The chooser receives the list kept from the last load, which may be null.
            paras.put("pbcReportInfos",pbcReportInfos);
            doActivity(PbcChoseReportActivity_.class,paras,false);
        }else if(resultCode == 11) {

        }else if(resultCode == 20) {
            // The chosen report comes back as a serializable extra, replaces the current one and
            // is redrawn at once.
            pbcReportInfo = (PbcReportInfo) data.getSerializableExtra("pbcReportInfo");
            showReportDetail();
        }
    }

    /**
     * Only the first, non-repeated press of the back key finishes the screen; false is returned
     * for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
