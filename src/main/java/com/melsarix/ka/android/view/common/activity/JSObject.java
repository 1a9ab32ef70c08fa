/*
 * Bridge object for a WebView page: jsDraw posts a draw request for activity 1 and returns a
 * pipe-separated result string, and showMsg shows a dialog about it. draw stores any returned
 * GuaZiInfo on the app context, and showMsg reads the balance from there for its type 0 and win
 * messages.
 */
package com.melsarix.ka.android.view.common.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.bbs.domain.ActivityRecord;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;

import java.util.Map;

public class JSObject
{
	/**
	 * Source of the base URL, base params, cookie and app context used by draw and showMsg.
	 */
	private  H5Activity h5Activity;

	public JSObject(H5Activity h5Activity)
	{
		super();
		this.h5Activity = h5Activity;
	}
	

	/**
	 * 抽奖
	 */
	@JavascriptInterface
	public String jsDraw()
	{
		Log.i("jsDraw ing....", "jsDraw ing....");
		return draw();
	}

	/**
	 * Returns "1|productId|balance" on a win, "0|0|balance" on a miss, the server message when the
	 * reply is not a success, or a network-error text on any exception. For example, isGet true,
	 * product 7 and balance 120 give "1|7|120".
	 */
	public String draw()
	{
		String retString = "";
		String url = h5Activity.getBaseUrl() + "/guazi/draw";
		Map<String, String> params = h5Activity.getBaseParams();
		params.put("activityId", "1");
		try
		{
			String result = HttpUtils.doPost(url, params, h5Activity.getCookie());
			Log.i("draw result", "" + result);
			if (JSONUtils.isSuccess(result))
			{
				// If the data has no isGet the resulting exception is caught below, and the
				// network-error text is returned.
				boolean isGet = JSONUtils.getData(result).get("isGet").getAsBoolean();
				GuaZiInfo guaZiInfo = null;
				if(JSONUtils.getData(result).get("guaZiInfo")!=null && !JSONUtils.getData(result).get("guaZiInfo").isJsonNull()){
					guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
					h5Activity.getAppContext().setGuaZiInfo(guaZiInfo);
				}
				// With no guaZiInfo in the reply (or a null one), the balance reported is 0.
				long balance = guaZiInfo == null ? 0 : guaZiInfo.getBalance();
				if (isGet)
				{
					ActivityRecord activityRecord = null;
					retString = "1|";
					if (JSONUtils.getData(result).get("activityRecord") != null && !JSONUtils.getData(result).get("activityRecord").isJsonNull())
					{
						activityRecord = JSONUtils.fromJson(JSONUtils.getData(result).get("activityRecord").toString(), ActivityRecord.class);
						retString += activityRecord.getActivityProductId() + "|";
					} else
					{
						// "0" stands in for the product id when the reply has no (or a null) activityRecord.
						retString+="0|";
					}
					retString +=balance;
				} else
				{
					retString = "0|0|"+balance;
				}
			} else
			{
				retString = JSONUtils.getMessage(result);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
			retString = "网络异常,请检查网络..";
		} 
		return retString;

	}
	/**
	 * type_index -1 shows msg itself as the title, 0 a no-prize message with the balance, and any
	 * other value a prize message naming msg.
	 */
	@JavascriptInterface
	public void showMsg(int type_index,final String msg){
		
			SweetAlertDialog dialog = new SweetAlertDialog(h5Activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
			if(type_index==-1){
				dialog.setTitleText(msg);
			}else if(type_index==0){
				dialog.setTitleText("手气不佳,剩余"+h5Activity.getAppContext().getGuaZiInfo().getBalance()+"瓜子");
			}else{
				dialog.setTitleText("运气不错,获得["+msg+"],剩余"+h5Activity.getAppContext().getGuaZiInfo().getBalance()+"瓜子");
			}
			dialog.setConfirmText("确定");
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					sweetAlertDialog.dismiss();
				}
			});
			// The dialog is not shown once the activity is finishing.
			if(!h5Activity.isFinishing()){
				dialog.show();
			}
		}

}
