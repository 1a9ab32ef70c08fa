// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the share API made by WeiboShareSDK (see there for how it talks to Weibo).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
