// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the callback that IWeiboShareAPI.handleWeiboResponse calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
