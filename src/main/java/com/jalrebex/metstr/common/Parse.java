/*
 * Fetches JSON from the app's server endpoints through Tool's GET and POST helpers, reads named
 * fields out of it with org.json and builds the app's bean objects, lists and maps from them. No
 * state is kept between calls: each method sends its own request, parses the body, fills new
 * objects and returns them. Some methods also cache through Tool.saveObject and Tool.readObject
 * under fixed names such as "ad", "newslist" and "themelist" plus a page number, and read that
 * cache back when offline or when a request fails. Methods declared to throw Exception log and
 * rethrow, so the caller decides what to do. The others log and return an empty, partial, default
 * or null result. A few have side effects: login saves user info, a QR collect sends a broadcast,
 * and two logging helpers post from their own threads.
 */
package com.jalrebex.metstr.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrebex.metstr.bean.ClusterBean;
import com.jalrebex.metstr.bean.CollectDoc;
import com.jalrebex.metstr.bean.CollectJournal;
import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstr.bean.CtebmBeanList;
import com.jalrebex.metstr.bean.FebmContentBean;
import com.jalrebex.metstr.bean.HotNews;
import com.jalrebex.metstr.bean.JournalBean;
import com.jalrebex.metstr.bean.JournalList;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.StrategyBean;
import com.jalrebex.metstr.bean.StrategyList;
import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.bean.TextList;
import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstr.bean.ThemeList;
import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.bean.Update;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and call Tool synchronously, so every method except userAction and
 * sendPhoneMsg waits for its request on the calling thread.
 */
public class Parse {

	/**
	 * Makes two independent fetches, one after the other. Four arrays from the first document and
	 * two from the second are stored under cache names for other screens to read back through
	 * Tool.readObject.
	 */
	public static void parseConfig(Context context,String fmrsConfigUrl,String febmConfigUrl){
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(fmrsConfigUrl);
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			// getJSONArray throws when a key is missing, which skips every later save in the same
			// block; for example, a missing "AdvField" still leaves "vice_theme" saved, but
			// "high_search_item", "filter" and "high_search_limit" are not written.
			JSONArray meshAQ = msgObject.getJSONArray("MeshAQ");
			String meshAQStr = meshAQ.toString();
			// JSONArray.toString yields at least "[]", so an empty array from the server still
			// replaces whatever was cached under that name before.
			if(!StringUtils.isEmpty(meshAQStr))
				Tool.saveObject(context,meshAQStr,"vice_theme");   
			JSONArray advField = msgObject.getJSONArray("AdvField");
			String advFieldStr = advField.toString();
			if(!StringUtils.isEmpty(advFieldStr))
				Tool.saveObject(context,advFieldStr,"high_search_item");  
			JSONArray mainFilter = msgObject.getJSONArray("MainFilter");
			String mainFilterStr = mainFilter.toString();
			if(!StringUtils.isEmpty(mainFilterStr))
				Tool.saveObject(context,mainFilterStr,"filter");
			JSONArray advFilter = msgObject.getJSONArray("AdvFilter");
			String advFilterStr = advFilter.toString();
			if(!StringUtils.isEmpty(advFilterStr))
				Tool.saveObject(context,advFilterStr,"high_search_limit");
			
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseConfig....."+e.toString());
		}   finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseConfig....."+e.toString());
				}
			}
		}
		
		// The first block catches its own exceptions, so this second fetch still runs when the
		// first URL failed.
		try {
			inputStream = Tool.getInputStreamByGet(febmConfigUrl);
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray mainYear = msgObject.getJSONArray("MainYear");
			String mainYearStr = mainYear.toString();
			if(!StringUtils.isEmpty(mainYearStr))
				Tool.saveObject(context,mainYearStr,"febm_year");   
			JSONArray mainFilter = msgObject.getJSONArray("MainFilter");
			String mainFilterStr = mainFilter.toString();
			if(!StringUtils.isEmpty(mainFilterStr))
				Tool.saveObject(context,mainFilterStr,"febm_main_filter");  
			
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseConfig....."+e.toString());
		}   finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseConfig....."+e.toString());
				}
			}
		}
		
	}
	
	/**
	 * Returns the response body as raw text without parsing it, or null if the request or the read
	 * throws.
	 */
	public static String parseWelcomeImage(Context context,String url){
		String urlStr=null;
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(url);
			urlStr = Tool.InputStreamToString(inputStream);
		} catch (Exception e) {
			Debugs.debug("Parse....."+"parseWelcomeImage...err..."+e.toString());
		} 	
		return urlStr;
	}
	
	/**
	 * 意见反馈
	 * @param context
	 * @param url
	 * @param param
	 * @return
	 */
	public static int parseFeedback(Context context,String url,Map<String, String> param,Map<String, File> files){
		// Stays 0 unless the server answers with a numeric MessCode, so a failed upload, bad JSON
		// or a non-numeric code all come back as 0 and can't be told apart from a real code of 0.
		int result = 0;
		try {
			// The request always goes to ConstVar.FEEDBACK_URL, carrying the text parameters and
			// the files together in one upload call.
			String jsonStr = Tool.uploadImagePost(context, ConstVar.FEEDBACK_URL,param, files);
			JSONObject msgObject = new JSONObject(jsonStr);
			String resultStr = msgObject.getString("MessCode");
            result = Integer.parseInt(resultStr);
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseFeedback....."+e.toString());
		}	
		return result;
	}
	
	public static ReceiveMessage parseQrResult(Context context,String resultStr){
		// This default message is what comes back for an unknown "types" value, for a rejected
		// login host and for any exception, so callers must check isSuccess rather than assume a
		// request was made.
		ReceiveMessage message = new ReceiveMessage();
		InputStream inputStream = null;
		try {
			JSONObject msgObject = new JSONObject(resultStr);
			String types = msgObject.getString("types");
			if(types!=null){
				// Reads the cached user saved under "user"; if nothing is stored, the first user
				// getter below throws a NullPointerException, the catch logs it and the default
				// message is returned.
				UserInfo user = (UserInfo) Tool.readObject(context,"user");
				if(types.equalsIgnoreCase("details")){
					JSONObject result = msgObject.getJSONObject("Result");
					String category = result.getString("category");
					String articleId = result.getString("id");
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "submit");
					paramMap.put("UserName", user.getUserPhone());
					paramMap.put("PassWord", user.getPwd());
					// Category "fmrs" (any case) maps to product "b"; every other category,
					// including an empty one, maps to "C".
					if(category.equalsIgnoreCase("fmrs"))
						paramMap.put("Product", "b");
					else
						paramMap.put("Product", "C");
					paramMap.put("PostMail", user.getEmail());
					paramMap.put("PostPhone", user.getUserPhone());
					paramMap.put("vid", articleId);
					// parseResult throws on network or JSON errors; the catch of this method
					// swallows those, leaving the message that was assigned before, that is, the
					// default one.
					message = parseResult(context,ConstVar.REQUEST_COLLECT_URL,paramMap);
					// Only a successful collect sends the "update_collect_num" broadcast, with
					// category 6 and num 1.
					if(message.isSuccess()){
						sendBroadcast(context,6,1);
					}
				}else if(types.equalsIgnoreCase("login")){
					JSONObject result = msgObject.getJSONObject("Result");
					String uuid = result.getString("uuid");
					String weburl = result.getString("weburl");
					String tid = result.getString("tid");
					// Compares the host of the URL in the QR payload with the host of
					// ConstVar.LOGIN_URL, ignoring case; when they differ, the method returns
					// before any credentials are sent, and the finally block still runs with a
					// null stream.
					if(!Uri.parse(ConstVar.LOGIN_URL).getHost().equalsIgnoreCase(Uri.parse(weburl).getHost()))
						return message;
					
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("uuid", uuid);
					paramMap.put("tid", tid);
					paramMap.put("uname", user.getUserPhone());
					paramMap.put("upwd", user.getPwd());
					
					// Posts the cached phone number and password together with the uuid and tid
					// from the QR payload to the weburl that passed the host check.
					inputStream = Tool.getInputStreamByPost(weburl, paramMap,"UTF-8");
					String jsonStr = Tool.InputStreamToString(inputStream);
					JSONObject loginObject = new JSONObject(jsonStr);
					String messCode = loginObject.getString("MessCode");
					String messText = loginObject.getString("MessText");
					// Success needs exactly the string "1"; a MessCode of "01" or " 1" counts as a
					// failure, but its MessText is still passed on.
					if(messCode.equals("1")){
						message.setSuccess(true);
						message.setMsg(messText);
					}else{
						message.setSuccess(false);
						message.setMsg(messText);
					}
				}
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseQrResult1....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseQrResult....."+e.toString());
				}
			}
		}	
		
		
		return message;
	}
	
	/**
	 * Online, it fetches fresh data and caches it when the result is non-empty, otherwise it falls
	 * back to the cache. Offline, it reads the cache and returns an empty list if nothing is
	 * stored.
	 */
	public static ArrayList<HashMap<String,String>> loadAdData(Context context,String url){
		ArrayList<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
		String fileName = "ad";
		if(NetworkUtils.isNetworkConnected(context)){
			try {
				// getImgsList catches its own errors and returns what it had built, so a failed
				// request usually arrives here as an empty list rather than an exception.
				result = getImgsList(context, url);
				if(result!=null && result.size()>0)
					Tool.saveObject(context,result,fileName);
				else
					result = (ArrayList<HashMap<String, String>>) Tool.readObject(context,fileName);
			} catch (Exception e) {
				result = (ArrayList<HashMap<String, String>>) Tool.readObject(context,fileName);
				if(result==null)
					Debugs.debug("Parse....."+"loadAdData...err.."+e.toString());
			}
		}else{
			result = (ArrayList<HashMap<String, String>>) Tool.readObject(context,fileName);
			if(result==null)
				result = new ArrayList<HashMap<String,String>>();
		}
		return result;
    }
	
	/**
	 * Builds one map per image by pairing imglist[i] with weburl[i] by index, under the keys
	 * "imgsurl" and "wenurl".
	 */
	public static ArrayList<HashMap<String,String>> getImgsList(Context context,String url){
		ArrayList<HashMap<String,String>> imgList = new ArrayList<HashMap<String,String>>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(url);
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray imgs = msgObject.getJSONArray("imglist");
			JSONArray webs = msgObject.getJSONArray("weburl");
			// The loop follows the length of imglist. If weburl is shorter, webs.get(i) throws and
			// the list keeps only the pairs built so far; for example, 3 images and 2 URLs give 2
			// maps. The (String) casts throw if an element is not a JSON string.
			for (int i = 0; i < imgs.length(); i++) {
				String imgUrl = (String) imgs.get(i);
				String webUrl = (String) webs.get(i);
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("imgsurl", imgUrl);
				map.put("wenurl", webUrl);
				imgList.add(map);
			}
			// Caches only when there are at least two entries; a one-entry list is returned but
			// not saved here, although loadAdData saves any non-empty result.
			if(imgList!=null && imgList.size()>1){
				Tool.saveObject(context,imgList,"ad");
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseAdData....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseAdData....."+e.toString());
				}
			}
		}
		
		return imgList;
	}
	
	/**
	 * Like getImgsList, but keeps only the image URL strings, and saves them under the same "ad"
	 * file name when there are at least two.
	 */
	public static ArrayList<String> parseAdData(Context context,String url){
		ArrayList<String> imgList = new ArrayList<String>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(url);
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("imglist");
			for (int i = 0; i < result.length(); i++) {
				String imgUrl = (String) result.get(i);
				imgList.add(imgUrl);
			}
			if(imgList!=null && imgList.size()>1){
				Tool.saveObject(context,imgList,"ad");
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseAdData....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseAdData....."+e.toString());
				}
			}
		}
		
		return imgList;
	}
	
	
	public static ReceiveMessage parseLoginResult(Context context, String path,Map<String, String> mapParams) throws Exception {
		ReceiveMessage message = new ReceiveMessage();
		try {
			// executePost hands back the body as a String, so this method has no stream to close.
			String jsonStr = Tool.executePost(path, mapParams);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			String result = msgObject.getString("MessCode");
			String messText = msgObject.getString("MessText");
			System.out.println("rrrrrrrr.........."+jsonStr);
			
			// All thirteen fields are read before the UserInfo is touched, so a missing key throws
			// before anything is changed or saved.
			if(result.equals("1")){
				/*正常登录，返回登录信息。*/
				String userAccount = msgObject.getString("BZ_uxej");
				String userName = msgObject.getString("BZ_lomr");
				String userPhone = msgObject.getString("BZ_zwfd");
				String email = msgObject.getString("BZ_vcgh");
				String userOffice = msgObject.getString("BZ_yfjk");
				String companyName = msgObject.getString("MF_dfsf");
				String endDate = msgObject.getString("CC_mcbr");
				String city = msgObject.getString("CC_qtrw");
				String collectDocNum = msgObject.getString("total_coll");
				String collectJournalNum = msgObject.getString("total_jour");
				String requestDocNum = msgObject.getString("total_requ");
				String historyRecordNum = msgObject.getString("total_hist");
				String userAccess = msgObject.getString("CC_zcsf");
				
				// Updates the object returned by UserInfoManager.getUserInfo; any UserInfo fields
				// not set below keep the values that object already had.
				UserInfo info = UserInfoManager.getUserInfo(context);
				info.setLogin(true);
				info.setUserAccount(userAccount);
				info.setUserName(userName);
				info.setUserPhone(userPhone);
				info.setUserOffice(userOffice);
				info.setCompanyName(companyName);
				info.setEndDate(endDate);
				info.setEmail(email);
				// The login account and password come from the request parameters under the exact
				// keys "username" and "password", not from the response; if the caller used other
				// keys, null is stored.
				info.setLoginAccount(mapParams.get("username"));
				info.setPwd(mapParams.get("password"));
				info.setCity(city);
				info.setCollectDocNum(collectDocNum);
				info.setCollectJournalNum(collectJournalNum);
				info.setRequestDocNum(requestDocNum);
				info.setHistoryRecordNum(historyRecordNum);
				info.setUserAccess(userAccess);
				
				// The user info is saved before the message is marked successful, so a failure in
				// saving reaches the catch and is rethrown instead of being reported as a success.
				UserInfoManager.saveUserInfo(context, info);
				
				message.setSuccess(true);
				message.setMsg(messText);
				message.setObject(info);
			}else{
				/*登录失败*/	
				message.setSuccess(false);
				message.setMsg(messText);
			}
		} catch (Exception e) {
			Debugs.debug("ParseJson.."+"parseLoginResult....."+e.toString());
			// Rethrowing lets the caller tell a network or parse failure (an exception) from a
			// server-side rejection (isSuccess false with the server's MessText).
			throw e;
		}	
		
		
		return message;
	}
    
	/**
	 * A generic POST-and-check used for simple requests: MessCode "1" means success, any other
	 * value means failure, and MessText is passed on either way.
	 */
	public static ReceiveMessage parseResult(Context context,String path,Map<String, String> mapParams) throws Exception {
		ReceiveMessage message = new ReceiveMessage();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    JSONObject msgObject = new JSONObject(jsonStr);
			String result = msgObject.getString("MessCode");
			String messText = msgObject.getString("MessText");
			if(result.equals("1")){
				/*成功*/
				message.setSuccess(true);
				message.setMsg(messText);
			}else{
				/*失败*/	
				message.setSuccess(false);
				message.setMsg(messText);
			}
		} catch (Exception e) {
			Debugs.debug("ParseJson.."+"parseRegisterResult....."+e.toString());
			// Logs and rethrows to the caller; the finally block still closes the stream.
			throw e;
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("ParseJson.."+"parseRegisterResult....."+e.toString());
				}
			}
		}
		
		return message;
	}
    
	/*******************************************INTERFACE配置接口返回的数据进行解析**********************************************************/
	
	/**
	 * 检索主题词
	 * @param path
	 * @param mapParams
	 * @param pageNo
	 * @return
	 */
	public static ThemeList getThemeSearchList(Context context, String path,Map<String, String> mapParams,int pageNo,boolean refreshFlag){
		// Network use depends on connectivity, on whether a cache file exists and on refreshFlag.
		// Without network, or when a cache exists and no refresh is asked for, the cached page is
		// returned, or an empty ThemeList if there is none.
		ThemeList result = new ThemeList();
		// Each page has its own cache name, for example "themelist1" for page 1.
		String fileName = "themelist"+pageNo;
		if(NetworkUtils.isNetworkConnected(context) && 
				(!isReadDataCache(context, fileName) || refreshFlag)){
			try {
				result = parseThemeList(context,path, mapParams);
				// parseThemeList either returns a new list or throws, so this check always passes.
				if(result!=null){
					// Only page 1 is written, so for pageNo 2 no cache file ever appears: when
					// connected it is always fetched, and when offline an empty ThemeList comes
					// back.
					if(pageNo==1)
						Tool.saveObject(context,result,fileName);
				}
			} catch (Exception e) {
				// On a failed fetch the cached page is used; if there is none, null is returned
				// and callers must handle it.
				result = (ThemeList) Tool.readObject(context,fileName);
				if(result==null)
					Debugs.debug("Parse....."+"getThemeSearchList...err.."+e.toString());
			}
		}else{
			result = (ThemeList) Tool.readObject(context,fileName);
			if(result==null)
				result = new ThemeList();
		}
		return result;
    }
	
	/**
	 * 解析主题检索结果
	 * @param path
	 * @param mapParams
	 * @return
	 * @throws Exception
	 */
	public static ThemeList parseThemeList(Context context,String path,Map<String, String> mapParams) throws Exception {
		// Reads the total count and one ThemeBean per row of "Result", taking the id from "vun"
		// and the words from "ven" and "vcn".
		ThemeList themeList = new ThemeList();
		try {
			String jsonStr = Tool.executePost(path, mapParams);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			// "total" comes as a string; a non-numeric value makes parseInt throw
			// NumberFormatException, which the catch logs and rethrows.
			themeList.setTotalNum(Integer.parseInt(msgObject.getString("total")));
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				ThemeBean theme = new ThemeBean();
				theme.setId(jsonObject.getString("vun"));
				theme.setWordEn(jsonObject.getString("ven"));
				theme.setWordCn(jsonObject.getString("vcn"));
				themeList.getThemeList().add(theme);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseThemeList....."+e.toString());
			throw e;
		}
		return themeList;
	}
	
	/**
	 * Fills a TextList with the search number, the total count and one TextBean per row. Every
	 * listed key must be present in each row, or the whole call throws.
	 */
	public static TextList parseTextList(Context context,String path,Map<String, String> mapParams) throws Exception {
		TextList textList = new TextList();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			textList.setSearchNo(msgObject.getString("searchno"));
			textList.setTotalNum(Integer.parseInt(msgObject.getString("total")));
			
			JSONArray result = msgObject.getJSONArray("Result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				
				TextBean text = new TextBean();
				text.setId(jsonObject.getString("vid"));
				text.setTitle(jsonObject.getString("vti"));
				text.setTitleCn(jsonObject.getString("cti"));
				text.setYear(jsonObject.getString("vyv"));
				text.setBookname(jsonObject.getString("vjt"));
				text.setPageNo(jsonObject.getString("vpg"));
				text.setFactor(jsonObject.getString("vif"));
				text.setAuthor(jsonObject.getString("vau"));
				textList.getTextList().add(text);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseTextList....."+e.toString());
			throw e;
		}
		
		return textList;
	}
	
	/**
	 * 获取文献的摘要信息
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 */
	public static TextBean getAbstractInfo(Context context,String path,Map<String, String> mapParams){
		// Stays null when "Result" is empty or the request or parse fails, so callers must check
		// for null.
		TextBean text = null;
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray result = msgObject.getJSONArray("Result");
			// only the first result is used
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				text = new TextBean();
				
				text.setId(jsonObject.getString("vid"));
				text.setTitle(jsonObject.getString("vti"));
				text.setYear(jsonObject.getString("vyv"));
				// Unlike the list parsers, which read the book name from "vjt", this detail view
				// takes it from "vta".
				text.setBookname(jsonObject.getString("vta"));
				text.setPageNo(jsonObject.getString("vpg"));
				
				text.setFactor(jsonObject.getString("vif"));
				text.setAuthor(jsonObject.getString("vau"));
				text.setAbstractEn(jsonObject.getString("vab"));
				text.setAbstarctUrl(jsonObject.getString("vu1"));
				text.setAuthorAdd(jsonObject.getString("vad"));
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getAbstractInfo....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getAbstractInfo....."+e.toString());
				}
			}
		}
		
		return text;
	}
	
	/**
	 * 获取最新消息
	 * @param context
	 * @return
	 */
    public static ArrayList<HotNews> getNewsList(Context context,String url){
    	// No cache is read here: on failure the method returns null, even though a cached list may
    	// exist under "newslist". The list is saved only when it is non-empty.
    	ArrayList<HotNews> result = null;
		String fileName = "newslist";
		try {
			result = parseNewsList(context, url);
			if(result!=null && result.size()>0)
				Tool.saveObject(context,result,fileName);
			
		} catch (Exception e) {
			Debugs.debug("Parse....."+"getNewsList...err.."+e.toString());
		}
		return result;
    }
	
	/**
	 * 解析最新消息的返回结果
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<HotNews> parseNewsList(Context context,String path) throws Exception {
		// Makes a GET request and maps each "newslist" item's "title", "urls" and "imgurl" into a
		// HotNews. Any error is rethrown, and the stream is closed in the finally block.
		ArrayList<HotNews> newsList = new ArrayList<HotNews>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(path);
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("newslist");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				HotNews news = new HotNews();
				news.setTitle(jsonObject.getString("title"));
				news.setContentUrl(jsonObject.getString("urls"));
				news.setImgUrl(jsonObject.getString("imgurl"));
				newsList.add(news);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseNewsList1....."+e.toString());
			throw e;
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseNewsList2....."+e.toString());
				}
			}
		}
		
		return newsList;
	}
	
	/**
	 * 解析主题词详细信息
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 */
	public static ThemeBean getThemeInfo(Context context,String path,Map<String, String> mapParams,Map<String, String> viceMap){
		// Returns null when there are no rows or on any failure; viceMap is passed on to
		// ThemeBean.setViceThemeList along with the row's "vaq" string.
		ThemeBean theme = null;
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray result = msgObject.getJSONArray("Result");
			
			// only the first result is used
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				theme = new ThemeBean();
				theme.setId(jsonObject.getString("vun"));
				theme.setWordCn(jsonObject.getString("vcn"));
				theme.setWordEn(jsonObject.getString("ven"));
				theme.setFlag(jsonObject.getString("vtp"));
				theme.setCategoryNo(jsonObject.getString("vds"));
				theme.setCnNotes(jsonObject.getString("cno"));
				theme.setEnNotes(jsonObject.getString("eno"));
				theme.setViceThemeList(jsonObject.getString("vaq"),viceMap);
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getThemeInfoInfo1....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getThemeInfoInfo2....."+e.toString());
				}
			}
		}
		
		return theme;
	}
	
    /**
     * Declared to throw: errors are logged and rethrown rather than turned into an empty list. The
     * stream is closed in the finally block either way.
     */
    public static JournalList getJournalSearchList(Context context, String path,Map<String, String> mapParams) throws Exception {
    	JournalList journalList = new JournalList();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			journalList.setSearchNo(msgObject.getString("searchno"));
			JSONArray result = msgObject.getJSONArray("Result");
			journalList.setTotalNum(Integer.parseInt(msgObject.getString("total")));
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				JournalBean jour = new JournalBean();
				
				jour.setId(jsonObject.getString("vid"));
				jour.setName(jsonObject.getString("vkm"));
				jour.setShortName(jsonObject.getString("vsx"));
				journalList.getJournalList().add(jour);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseJournalList....."+e.toString());
			throw e;
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseTextList....."+e.toString());
				}
			}
		}
		return journalList;
	}
    
    /**
     * 获取期刊的详细信息
     * @param context
     * @param path
     * @param mapParams
     * @return
     */
    public static JournalBean getJournalInfo(Context context,String path,Map<String, String> mapParams){
        // Returns null for an empty "Result" or on failure; otherwise it builds a JournalBean from
        // the first row only.
        JournalBean journal = null;
    	InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			
			// only the first result is used
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				journal = new JournalBean();
				journal.setId(jsonObject.getString("vid"));
				journal.setShortName(jsonObject.getString("vsx"));
				// If "vil" is empty, vil stays "" and an empty factor is stored.
				String vil = "";
				String factor = jsonObject.getString("vil");
				if(!StringUtils.isEmpty(factor)){
				String factors[] = factor.split(";");
				// Lists of at most four entries are kept unchanged. Longer ones are walked
				// backwards, and each entry is trimmed and followed by ";". For example, 7 entries
				// a..g give "g;f;e;d;c;b;", because the loop stops at index 1, which is 7-1-5.
				// With 5 entries all five come back reversed, because the stop index -1 is never
				// reached.
				if(factors.length>4){
					// take the last entries, newest first, at most six
					for(int j=factors.length-1;j>=0;j--){
						vil = vil+factors[j].trim()+";";
						if(j == factors.length - 1-5)
							break;
					}
				}
				else
					vil = factor;
				}
				journal.setFactor(vil);
				journal.setName(jsonObject.getString("vkm"));
				journal.setNotesCn(jsonObject.getString("vck"));
				journal.setYear(jsonObject.getString("vqz"));
				journal.setCircle(jsonObject.getString("vzq"));
				journal.setPublisher(jsonObject.getString("vcs"));
				journal.setCountry(jsonObject.getString("vcg"));
				journal.setLanguage(jsonObject.getString("vyz"));
				journal.setIssn(jsonObject.getString("vin"));
				journal.setIntroCn(jsonObject.getString("vjj"));
				journal.setCategory(jsonObject.getString("vfl"));
				journal.setEnKeyword(jsonObject.getString("vyg"));
				journal.setCnKeyword(jsonObject.getString("vzw"));
				journal.setDateStr(jsonObject.getString("vrc"));
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getJournalInfo1....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getJournalInfo2....."+e.toString());
				}
			}
		}
		return journal;
	}
	
	/**
	 * 获取期刊词的翻译
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 */
	public static ArrayList<String> getTranslateList(Context context,String path,Map<String, String> mapParams){
		// Collects each string of the "cdfy" array, trimmed. On failure it returns the entries
		// gathered so far, possibly none.
		ArrayList<String> translateList = new ArrayList<String>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("cdfy");
			for (int k = 0; k < result.length(); k++) {
				String cn = result.getString(k);
				cn = cn.trim();
				translateList.add(cn);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getTranslateList....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getTranslateList....."+e.toString());
				}
			}
		}
		return translateList;
	}
	
	/**
	 * 根据期刊获取相关主题词
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 */
	public static ArrayList<String> getThemeRecommend(Context context,String path,Map<String, String> mapParams){
		// Produces at most one display string: "ven" alone when it equals "vcn" ignoring case,
		// otherwise "ven(vcn)". For example, ven "Asthma" and vcn "asthma" give "Asthma", while
		// ven "Asthma" and vcn "X" give "Asthma(X)".
		ArrayList<String> themeList = new ArrayList<String>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				String ven = jsonObject.getString("ven");
				String vcn = jsonObject.getString("vcn");
				if(ven!=null && vcn !=null){
					if(ven.equalsIgnoreCase(vcn)){
						themeList.add(jsonObject.getString("ven"));
					}else{
						themeList.add(jsonObject.getString("ven")+"("+jsonObject.getString("vcn")+")");
					}
				}
				// This break sits at the end of the loop body, so only the first row is ever read
				// and the rest are ignored.
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getThemeRecommend....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getThemeRecommend....."+e.toString());
				}
			}
		}
		return themeList;
	}
	
	/**
	 * Makes two requests: it posts to path to find the first theme id ("vun"), then asks
	 * ConstVar.THEME_SEARCH_URL for that theme's details with GoName "get_content" and an empty
	 * viceMap. It returns null when the first result list is empty or on any failure.
	 */
	public static ThemeBean getThemeRecommend1(Context context,String path,Map<String, String> mapParams){
		ThemeBean theme = null;
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			if (result.length()>0) {
				JSONObject jsonObject = (JSONObject) result.get(0);
				String themeId = jsonObject.getString("vun");
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("GoName", "get_content");
				paramMap.put("vid", themeId);
				return getThemeInfo(context,ConstVar.THEME_SEARCH_URL, paramMap,new HashMap<String, String>());
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getThemeRecommend1....."+e.toString());
		}
		
		return theme;
	}
	
	/**
	 * 主题树树形结构列表
	 * @param context
	 * @param path
	 * @param mapParams
	 * @param parent
	 * @return
	 */
	public static ArrayList<TreeBean> parseTreeList(Context context,String path,Map<String, String> mapParams,TreeBean parent){
		// Loads one level of the tree under parent. The new nodes are added both to parent's own
		// children list and to the returned list, so both hold the same objects.
		ArrayList<TreeBean> textList = new ArrayList<TreeBean>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			// The parent's old children are dropped before parsing; if a row fails partway
			// through, the parent is left holding only the nodes parsed before that row.
			parent.getChildrenList().clear();
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				
				TreeBean text = new TreeBean();
				text.setId(jsonObject.getString("vun"));
				text.setTreeId(jsonObject.getString("tree"));
				// Each child copies parent's treeParentId, not parent's own id, and uses "root"
				// when that value is empty.
				if(StringUtils.isEmpty(parent.getTreeParentId())){
					text.setTreeParentId("root");
				}else
					text.setTreeParentId(parent.getTreeParentId());
				text.setLabel(jsonObject.getString("vcn"));
				String flag = jsonObject.getString("ext");
				if(flag!=null && flag.equals("1"))
					text.setHaveChildren(true);
				else
					text.setHaveChildren(false);
				// Levels go down one step per call; for example, a parent at level 0 gets children
				// with parentLevel 0 and level 1.
				text.setParentLevel(parent.getLevel());
				text.setLevel(parent.getLevel()+1);
				
				parent.getChildrenList().add(text);
				textList.add(text);
			}
		} catch (Exception e) {
			System.out.println("Parse.."+"parseTextList....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					System.out.println("Parse.."+"parseTextList....."+e.toString());
				}
			}
		}
		return textList;
	}
	
	/**
	 * CTEBM主题树树形结构列表
	 * @param context
	 * @param path
	 * @param mapParams
	 * @param parent
	 * @return
	 */
	public static ArrayList<TreeBean> parseCtebmTreeList(Context context,String path,Map<String, String> mapParams,TreeBean parent){
		// Works exactly like parseTreeList, but takes the node label from "txt" instead of "vcn".
		ArrayList<TreeBean> textList = new ArrayList<TreeBean>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray result = msgObject.getJSONArray("Result");
			parent.getChildrenList().clear();
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				
				TreeBean text = new TreeBean();
				text.setId(jsonObject.getString("vun"));
				text.setTreeId(jsonObject.getString("tree"));
				if(StringUtils.isEmpty(parent.getTreeParentId())){
					text.setTreeParentId("root");
				}else
					text.setTreeParentId(parent.getTreeParentId());
				text.setLabel(jsonObject.getString("txt"));
				String flag = jsonObject.getString("ext");
				if(flag!=null && flag.equals("1"))
					text.setHaveChildren(true);
				else
					text.setHaveChildren(false);
				text.setParentLevel(parent.getLevel());
				text.setLevel(parent.getLevel()+1);
				
				parent.getChildrenList().add(text);
				textList.add(text);
			}
		} catch (Exception e) {
			System.out.println("Parse.."+"parseTextList....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					System.out.println("Parse.."+"parseTextList....."+e.toString());
				}
			}
		}
		return textList;
	}
	
	/**
	 * 获取医学摘要的翻译
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 */
	public static String parseAbstractTranslate(Context context,String path,Map<String, String> mapParams){
		// Returns the plain-text body with every "@@convlib@@" marker removed and the ends
		// trimmed, or "" on any failure.
		String msgStr = "";
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			msgStr = Tool.InputStreamToString(inputStream);
			if(!StringUtils.isEmpty(msgStr)){
				msgStr = msgStr.replace("@@convlib@@", "").trim();
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseAbstractTranslate....."+e.toString());
			msgStr = "";
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseAbstractTranslate....."+e.toString());
				}
			}
		}
		return msgStr;
	}
	
	/**
	 * Reads the lowercase "result" key, unlike most parsers here, which use "Result". Each entry
	 * becomes a map with "en" and "cn"; on error the entries built so far are returned.
	 */
	public static ArrayList<HashMap<String,String>> getAutoCompleteList(Context context,String path,Map<String, String> mapParams){
		ArrayList<HashMap<String,String>> searchList = new ArrayList<HashMap<String,String>>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray result = msgObject.getJSONArray("result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				String en = jsonObject.getString("en");
                String cn = jsonObject.getString("cn");
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("en", en);
				map.put("cn", cn);
				searchList.add(map);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getAutoCompleteList1....."+e.toString());
			
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getAutoCompleteList2....."+e.toString());
				}
			}
		}
		
		return searchList;
	}
	
    /**
     * Formats each suggestion in the language of the typed word: when StringUtils.isChinese(word)
     * is true it is "cn(en)", otherwise "en(cn)". For example, en "aspirin" and cn "C" give
     * "aspirin(C)" for a non-Chinese word.
     */
    public static ArrayList<String> getAutoCompleteList1(Context context,String path,Map<String, String> mapParams, String word){
		ArrayList<String> searchList = new ArrayList<String>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray result = msgObject.getJSONArray("result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				String en = jsonObject.getString("en");
                String cn = jsonObject.getString("cn");
                String tip = "";
                if(StringUtils.isChinese(word))
                	tip = cn+"("+en+")";
                else
                	tip = en+"("+cn+")";
				searchList.add(tip);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getAutoCompleteList1....."+e.toString());
			
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getAutoCompleteList2....."+e.toString());
				}
			}
		}
		
		return searchList;
	}
	
	/*******************************************************用户功能信息**********************************************************/
    
	public static TextList parseCollectDocList(Context context,String path,Map<String, String> mapParams) throws Exception {
		// Parses a saved-documents page. It stores the total page count from "pagetotal" rather
		// than a result total, and there is no search number.
		TextList textList = new TextList();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			textList.setTotalPage(Integer.parseInt(msgObject.getString("pagetotal")));
			
			JSONArray result = msgObject.getJSONArray("Result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				
				CollectDoc cd = new CollectDoc();
				// "id", "instime" and "product" are optional and checked with isNull; all the
				// other keys in a row are required, and a missing one throws for the whole page.
				if(!jsonObject.isNull("id"))
					cd.setCollectId(jsonObject.getString("id"));
				if(!jsonObject.isNull("instime"))
					cd.setCollectTime(jsonObject.getString("instime"));
				cd.setId(jsonObject.getString("vid"));
				cd.setTitle(jsonObject.getString("vti"));
				cd.setYear(jsonObject.getString("vyv"));
				cd.setBookname(jsonObject.getString("vjt"));
				cd.setPageNo(jsonObject.getString("vpg"));
				cd.setAuthor(jsonObject.getString("vau"));
				if(!jsonObject.isNull("product"))
					cd.setCategory(jsonObject.getString("product"));
				textList.getTextList().add(cd);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseCollectDocList....."+e.toString());
			throw e;
		}
		
		return textList;
	}
	
	/**
	 * Unlike parseCollectDocList, "id" and "instime" are required here, so a row missing either
	 * one makes the whole call throw.
	 */
	public static JournalList getCollectJournalList(Context context, String path,Map<String, String> mapParams) throws Exception {
    	JournalList journalList = new JournalList();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
		    
			JSONObject msgObject = new JSONObject(jsonStr);
			journalList.setTotalPage(Integer.parseInt(msgObject.getString("pagetotal")));
			JSONArray result = msgObject.getJSONArray("Result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				CollectJournal jour = new CollectJournal();
				
				jour.setCollectId(jsonObject.getString("id"));
				jour.setCollectTime(jsonObject.getString("instime"));
				jour.setId(jsonObject.getString("vid"));
				jour.setName(jsonObject.getString("vkm"));
				jour.setShortName(jsonObject.getString("vsx"));
				journalList.getJournalList().add(jour);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseJournalList....."+e.toString());
			throw e;
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"parseTextList....."+e.toString());
				}
			}
		}
		return journalList;
	}
	
	/*******************************************************统计数据**********************************************************/
	public static ArrayList<ClusterBean> parseClusterList(Context context,String path,Map<String, String> mapParams) throws Exception {
		ArrayList<ClusterBean> clusterList = new ArrayList<ClusterBean>();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONObject statistic = msgObject.getJSONObject("statistic");
			JSONObject mdi = null;
			if(!statistic.isNull("mdi"))
				mdi = statistic.getJSONObject("mdi");
			else if(!statistic.isNull("mdr"))
				mdi = statistic.getJSONObject("mdr");
			else if(!statistic.isNull("mdg"))
				mdi = statistic.getJSONObject("mdg");
			else if(!statistic.isNull("mdy"))
				mdi = statistic.getJSONObject("mdy");
			
			// If none of the four groups is present, mdi is still null here, the call throws, and
			// the catch logs and rethrows the error.
			JSONArray result = mdi.getJSONArray("words");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				ClusterBean clusterBean = new ClusterBean();
				clusterBean.setEnName(jsonObject.getString("en"));
				clusterBean.setCnName(jsonObject.getString("cn"));
				clusterBean.setKey(jsonObject.getString("key"));
				clusterBean.setNum(jsonObject.getString("total"));
				clusterList.add(clusterBean);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseClusterList....."+e.toString());
			throw e;
		}
		
		return clusterList;
	}
	
	/**
	 * Reads statistic.sf.words and keeps only "key" and "total" for each word; the English and
	 * Chinese names stay unset.
	 */
	public static ArrayList<ClusterBean> parseFilterClusterList(Context context,String path,Map<String, String> mapParams) throws Exception {
		ArrayList<ClusterBean> clusterList = new ArrayList<ClusterBean>();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONObject sf = msgObject.getJSONObject("statistic").getJSONObject("sf");
			JSONArray result = sf.getJSONArray("words");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				ClusterBean clusterBean = new ClusterBean();
				clusterBean.setKey(jsonObject.getString("key"));
				clusterBean.setNum(jsonObject.getString("total"));
				clusterList.add(clusterBean);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseClusterList....."+e.toString());
			throw e;
		}
		
		return clusterList;
	}
	
	/*******************************************************循证检索**********************************************************/
	
	/**
	 * 文献检索结果列表
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 * @throws Exception
	 */
	public static TextList parseClinicalList(Context context,String path,Map<String, String> mapParams) throws Exception {
		// Same fields as parseTextList, plus the evidence strength taken from "vba".
		TextList textList = new TextList();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			textList.setSearchNo(msgObject.getString("searchno"));
			textList.setTotalNum(Integer.parseInt(msgObject.getString("total")));
			
			JSONArray result = msgObject.getJSONArray("Result");
			for (int k = 0; k < result.length(); k++) {
				JSONObject jsonObject = (JSONObject) result.get(k);
				
				TextBean text = new TextBean();
				text.setId(jsonObject.getString("vid"));
				text.setTitle(jsonObject.getString("vti"));
				text.setTitleCn(jsonObject.getString("cti"));
				text.setYear(jsonObject.getString("vyv"));
				text.setBookname(jsonObject.getString("vjt"));
				text.setPageNo(jsonObject.getString("vpg"));
				text.setFactor(jsonObject.getString("vif"));
				text.setAuthor(jsonObject.getString("vau"));
				text.setEvidenceStrength(jsonObject.getString("vba"));
				textList.getTextList().add(text);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseTextList....."+e.toString());
			throw e;
		}
		
		return textList;
	}
	
	/**
	 * 解析CTEBM检索结果
	 * @param context
	 * @param path
	 * @param mapParams
	 * @return
	 * @throws Exception
	 */
	public static CtebmBeanList parseCtebmResultList(Context context,String path,Map<String, String> mapParams) throws Exception {
		// Builds a CtebmBeanList from "total" and the "Result" rows, using "vid", "lcwt" and
		// "cnlcwt".
		CtebmBeanList result = new CtebmBeanList();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			result.setTotalNum(Integer.parseInt(msgObject.getString("total")));
			
			JSONArray Array = msgObject.getJSONArray("Result");
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				
				CtebmBean ctebmBean = new CtebmBean();
				ctebmBean.setId(jsonObject.getString("vid"));
				ctebmBean.setEnTitle(jsonObject.getString("lcwt"));
				ctebmBean.setCnTitle(jsonObject.getString("cnlcwt"));
				result.getCtebmList().add(ctebmBean);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseCtebmResultList....."+e.toString());
			throw e;
		}
		
		return result;
	}
	
	public static HashMap<String, Object> parseCtebmContentList(Context context,String path,Map<String, String> mapParams) throws Exception {
		// The map's fixed keys are "id", "enTitle", "cnTitle", "abstractStrEn", "abstractStrCn"
		// and "list"; callers must cast each value back to its type, the first five to String and
		// "list" to ArrayList of CtebmBean.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			String id = msgObject.getString("cqid");
			String enTitle =  msgObject.getString("lcwt");
			String cnTitle = msgObject.getString("cnlcwt");
			String abstractStrEn = msgObject.getString("da");
			String abstractStrCn = msgObject.getString("cnda");
			map.put("id", id);
			map.put("enTitle", enTitle);
			map.put("cnTitle", cnTitle);
			map.put("abstractStrEn", abstractStrEn);
			map.put("abstractStrCn", abstractStrCn);
			
            ArrayList<CtebmBean> list = new ArrayList<CtebmBean>(); 
			JSONArray Array = msgObject.getJSONArray("Result");
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				
				CtebmBean ctebmBean = new CtebmBean();
				ctebmBean.setId(jsonObject.getString("pid"));
				ctebmBean.setEnTitle(jsonObject.getString("vti"));
				ctebmBean.setCnTitle(jsonObject.getString("cti"));
				ctebmBean.setJournalName(jsonObject.getString("vjt"));
				ctebmBean.setYear(jsonObject.getString("vyv"));
				ctebmBean.setLevel(jsonObject.getString("evi"));
				
				list.add(ctebmBean);
			}
			// The list is added only after every row has parsed; any failure throws, so the caller
			// never receives a half-filled map.
			map.put("list", list);
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseCtebmContentList....."+e.toString());
			throw e;
		}
		
		return map;
	}
	
	public static FebmContentBean getFebmContent(Context context,String path,Map<String, String> mapParams){
		// Stays null when "Result" is empty or on any failure; otherwise only the first row is
		// turned into a FebmContentBean.
		FebmContentBean result = null;
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByPost(path, mapParams,"UTF-8");
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray Array = msgObject.getJSONArray("Result");
			// only the first result is used
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				result = new FebmContentBean();
				result.setId(jsonObject.getString("vid"));
				result.setTitleEn(jsonObject.getString("vti"));
				result.setYear(jsonObject.getString("vyv"));
				result.setAuthor(jsonObject.getString("vau"));
				result.setImportantDotEn(jsonObject.getString("vtb"));
				result.setAnswerEn(jsonObject.getString("vab"));
				result.setAbstarctUrl(jsonObject.getString("vu1"));
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"getFebmContent....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"getFebmContent....."+e.toString());
				}
			}
		}
		
		return result;
	}
	
	/**
	 * One StrategyBean per row, with "Total" kept as a string as received; any missing key fails
	 * the whole list.
	 */
	public static StrategyList parseStrategyList(Context context,String path,Map<String, String> mapParams) throws Exception {
		StrategyList result = new StrategyList();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			JSONArray Array = msgObject.getJSONArray("Result");
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				StrategyBean strategyBean = new StrategyBean();
				strategyBean.setSearchNo(jsonObject.getString("SeaNo"));
				strategyBean.setTotalNum(jsonObject.getString("Total"));
				strategyBean.setsName(jsonObject.getString("SName"));
				strategyBean.setkWord(jsonObject.getString("KWord"));
				strategyBean.setsText(jsonObject.getString("SText"));
				result.getStrategyList().add(strategyBean);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseStrategyList....."+e.toString());
			throw e;
		}
		
		return result;
	}
	
	/*******************************操作系统相关***********************************/
	
	public static ArrayList<TextBean> parseNavigationResultList(Context context,String path,Map<String, String> mapParams) throws Exception {
		ArrayList<TextBean> result = new ArrayList<TextBean>();
		
		try {
			String jsonStr = Tool.executePost(path, mapParams);
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray Array = msgObject.getJSONArray("Result");
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				TextBean textBean = new TextBean();
				textBean.setId(jsonObject.getString("vun"));
				textBean.setTitle(jsonObject.getString("ven"));
				textBean.setTitleCn(jsonObject.getString("vcn"));
				result.add(textBean);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseNavigationResultList....."+e.toString());
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Builds title and url maps from the "ProList" items; on any error it returns the entries
	 * built so far.
	 */
	public static ArrayList<HashMap<String,String>> parseIntroduce(Context context,String path){
		ArrayList<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(path);
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			
			JSONArray Array = msgObject.getJSONArray("ProList");
			for (int k = 0; k < Array.length(); k++) {
				JSONObject jsonObject = (JSONObject) Array.get(k);
				HashMap<String,String> map = new HashMap<String,String>();
		        map.put("title", jsonObject.getString("title"));
		        map.put("url", jsonObject.getString("urls"));
				result.add(map);
			}
		} catch (Exception e) {
			Debugs.debug("Parse.."+"parseIntroduce....."+e.toString());
		}	
		return result;
	}
	
	
	public static Update checkVersion(Context context,String path){
		// If anything fails, this Update is returned with none of its fields set.
		Update update = new Update();
		InputStream inputStream = null;
		try {
			inputStream = Tool.getInputStreamByGet(path);
			String jsonStr = Tool.InputStreamToString(inputStream);
			JSONObject msgObject = new JSONObject(jsonStr);
			String name = msgObject.getString("version");
			String size = msgObject.getString("size");
			String url = msgObject.getString("url");
			String desc = msgObject.getString("verdesc");
			// All five values are read before any setter runs, so the result is all or nothing:
			// either every field is filled or none is. getInt also accepts a numeric string, and
			// the value is stored back as a string, for example 1 becomes "1".
			int flag = msgObject.getInt("downFlag");
			update.setVersionName(name);
			update.setSize(size);
			update.setDownloadUrl(url);
			update.setUpdateLog(desc);
			update.setDownloadFlag(flag+"");
		} catch (Exception e) {
			Debugs.debug("Parse.."+"checkVersion....."+e.toString());
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (Exception e) {
					Debugs.debug("Parse.."+"checkVersion....."+e.toString());
				}
			}
		}
		
		return update;
	}
	
	
	/******************************************日志统计**********************************************************/
	public static void userAction(final String action){
		
		// Sends the action id from a new thread and returns at once; the response is never read,
		// and the caller is not told about failures.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("id", action);
				Tool.getInputStreamByPost(ConstVar.USER_ACTION_URL, map,"UTF-8");
			}
		
		}).start();
		
	}
	
	
	/**
	 * Reports device details from a new thread; the result is not waited for, read or returned.
	 */
	public static void sendPhoneMsg(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map=new HashMap<String, String>();
				map.put("os", ConstVar.OS);
				// Height comes first, so a screenHeight of 1920 and a screenWidth of 1080 send
				// "1920*1080".
				map.put("fbl", ConstVar.screenHeight+"*"+ConstVar.screenWidth);
				map.put("xh", ConstVar.MODEL);
				Tool.getInputStreamByPost(ConstVar.PHONE_MSG_STATISTICS, map,"UTF-8");
			}
		
		}).start();
		
	}
	
	
	/**
	 * A cache counts as present when Tool.readObject returns non-null; the stored object is read
	 * in full just to check this.
	 */
	public static boolean isReadDataCache(Context context,String cachefile) {
        return Tool.readObject(context,cachefile) != null;
    }
	
	/**
	 * Sends the "update_collect_num" broadcast with int extras "category" and "num" for any
	 * registered receiver to act on.
	 */
	private static void sendBroadcast(Context context,int category,int num){
		
		Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", num);
		context.sendBroadcast(mIntent);
	}
	
}
