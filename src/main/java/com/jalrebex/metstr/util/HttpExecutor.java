/*
 * Runs blocking HTTP calls through Apache HttpClient and wraps the status code in an HttpResult,
 * adding the response entity only on a 200 reply. executePost carries a session cookie: it sends
 * the stored id as a Cookie header when one exists and, after a 200 reply, stores the first
 * name=value pair of Set-Cookie for later posts. executeGet neither sends nor stores that cookie.
 * createHttpEntity turns a map into a UTF-8 form body for executePost.
 */
package com.jalrebex.metstr.util;

import com.jalrebex.metstrhd.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpExecutor {
	
	/**
	 * post请求的可实现方法
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static HttpResult executePost(String url,HttpEntity entity,int overTime) throws IOException {
		// url为请求地址
		HttpPost httpPost = new HttpPost(url);
		// 如果需要传递参数，也就是传递实体
		if(entity!=null){
			httpPost.setEntity(entity);
		}
		//判断是否有登录,第一次的时候是没有的
		if(MyApplication.getSessionid()!=null&&!"".equals(MyApplication.getSessionid())){
			// A null or empty id means no session yet, so the request goes out without a Cookie
			// header.
			httpPost.setHeader("Cookie", MyApplication.getSessionid());
		}
		
		// 建立HttpClient对象并添加超时操作
		HttpParams params = new BasicHttpParams();
		// overTime is in milliseconds and bounds both connecting and each wait for data.
		HttpConnectionParams.setConnectionTimeout(params, overTime);
		HttpConnectionParams.setSoTimeout(params, overTime);
		// A new client is created on every call, and no cookie store is kept between calls, which
		// is why the session id is saved by hand.
		HttpClient httpClient = new DefaultHttpClient(params);

		// 执行请求
		HttpResponse httpResponse = httpClient.execute(httpPost);

		HttpResult result = new HttpResult(httpResponse.getStatusLine()
				.getStatusCode());
		// 判断返回码
		if (HttpStatus.SC_OK == result.getStatusCode()) {
			// 取得返回的数据
			result.setEntity(httpResponse.getEntity());
			
			//获取健,属性sessionid
			Header header = httpResponse.getFirstHeader("Set-Cookie");
			if(header!=null){
				String headerValue = header.getValue();
				
				// Keeps only the part before the first semicolon: "SID=abc; path=/" stores
				// "SID=abc".
				String[] strings = headerValue.split(";");
				if(strings!=null&&strings.length>0){
					MyApplication.setSessionid(strings[0]);
				}
			}
		}

		// For any status other than 200 the entity stays null, so callers must check getStatusCode
		// before reading it.
		return result;

	}
	
	/**
	 * 构建一个HttpEntity对象
	 * 
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static HttpEntity createHttpEntity(Map<String, String> params)
			throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// params must not be null; the pairs follow the map's iteration order.
		Set<Entry<String, String>> entrySet = params.entrySet();

		for (Entry<String, String> entry : entrySet) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			Debugs.debug("key.."+entry.getKey());
		}
		return new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static HttpResult executeGet(String url,int overTime) throws IOException {
		// 建立请求对象
		HttpGet httpGet = new HttpGet(url);
		// 建立HttpParams对象并添加超时设置
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, overTime);
		HttpConnectionParams.setSoTimeout(params, overTime);
		HttpClient client = new DefaultHttpClient(params);
		// 建立可执行请求(上面是准备请求，下面是执行请求)
		HttpResponse httpResponse = client.execute(httpGet);

		HttpResult result = new HttpResult(httpResponse.getStatusLine()
				.getStatusCode());

		if (HttpStatus.SC_OK == result.getStatusCode()) {
			result.setEntity(httpResponse.getEntity());
		}
		return result;
	}
}
