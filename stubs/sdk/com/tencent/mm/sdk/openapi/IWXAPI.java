// Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the API object made by WXAPIFactory (see there for how it talks to WeChat).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
