// Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the base of a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
