package com.quanebex.http;

/**
 * HTTP请求回调接口
 */
public interface IHttpResponse {
	/** 请求返回：param[0]为jsonp对象(无响应时为null)，param[1]为请求ID */
	public void doHttpResponse(Object... param);

	/** 请求取消：param[0]为请求ID */
	public void doHttpCanceled(Object... param);
}
