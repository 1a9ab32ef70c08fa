// Stand-in for the WeChat SDK (old com.tencent.mm.sdk): a web page shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
