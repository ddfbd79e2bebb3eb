/*
 * Holds app-wide values as public static fields without final, so any class can read them and
 * reassign them at runtime. There are no methods; the values come from the initializers when the
 * class loads. The two flags start true, MODEL and OS start null, and the screen and grid image
 * sizes start at 0 until other code stores measured values. The rest are server endpoint addresses
 * for statistics, account actions, searches, trees, translation, feedback, update checks and
 * images. FMRS_SEARCH_URL, TEXT_SEARCH_URL and RESULT_SORT_URL share one address but can be
 * reassigned separately.
 */
package com.jalrebex.metstr.util;

/**
 * Constvariable definition class
 * 常量类
 * 
 */

public class ConstVar {

	/** 判断网络状态 */
	public static boolean ISCHECK = true;

	/** 获取设备信息 */
	public static String MODEL;

	/** 获取固件版本 */
	public static String OS;

	/** 记录屏幕的宽度 */
	public static int screenWidth = 0;

	/** 记录屏幕的高度 */
	public static int screenHeight = 0;

	/** 高度 */
	public static int gridImageheight1 = 0;
	
	/**
	 * Starts at 0, as gridImageheight1 does, and nothing here links the two fields. A view sized
	 * from this field before it is assigned gets a height of 0.
	 */
	public static int gridImageheight = 0;

	/** 打印出log信息 */
	public static boolean LogFlag = true;

	/*** 存放上次下载的路径 */
	public static String filePath = "";

	/** 手机信息统计 */
	public static String PHONE_MSG_STATISTICS = "http://jk.medlib.example/App/phoInfo.aspx";

	/** 用户行为统计 */
	public static String USER_ACTION_URL = "http://jk.medlib.example/App/FStatistics.aspx";

	/** 欢迎界面图片 */
	public static String WEL_IMAGE = "http://jk.medlib.example/App/imgindex.aspx?device=androidHd";

	/** 广告图片 */
	public static String AD_URL = "http://jk.medlib.example/App/imglist.aspx?device=androidHd";

	/** 天天看新闻列表 */
	public static String NEWS_URL = "http://jk.medlib.example/App/newslist.aspx";

	/** 登录链接 */
	public static String LOGIN_URL = "https://r.medlib.example/webjson/jsonuser.asp";

	/** 注册链接 */
	public static String REGISTER_URL = "https://r.medlib.example/webjson/jsonreg.asp";
	
	/** 找回密码链接 */
	public static String GETBACK_PWD_URL = "https://r.medlib.example/webjson/jsonsendpw.asp";

	/** 案例分享 */
	public static String CASE_SHARE_URL = "http://case.n.medlib.example/";

	/** MeSH搜索接口 */
	public static String FMRS_SEARCH_URL = "https://ssl.medlib.example/searchjson/fmrs_main.asp";

	/** 搜索接口===文献搜索接口 */
	public static String TEXT_SEARCH_URL = "https://ssl.medlib.example/searchjson/fmrs_main.asp";

	/** 主题检索 */
	public static String THEME_SEARCH_URL = "https://ssl.medlib.example/searchjson/fmrs_mesh.asp";

	/** 结果排序 */
	public static String RESULT_SORT_URL = "https://ssl.medlib.example/searchjson/fmrs_main.asp";

	/** 获取期刊图片 */
	public static String JOURNAL_IMAGE_BASE_URL = "http://s.medlib.example/searchjson/icon_jour.asp?jid=";

	/** 期刊信息 */
	public static String JOURNAL_LIST_URL = "https://ssl.medlib.example/searchjson/fmrs_jour.asp";

	/** 翻译信息 */
	public static String CN_TRANSLATE_URL = "http://fy.n.medlib.example/ccfy.aspx";

	/** 收藏期刊链接 */
	public static String COLLECT_JOURNAL = "https://ssl.medlib.example/searchjson/upid_jour.asp";

	/** 原文索取链接 */
	public static String REQUEST_COLLECT_URL = "https://ssl.medlib.example/searchjson/upid_main.asp";

	/** 主题词树 */
	public static String THEME_TREE = "https://ssl.medlib.example/searchjson/tree_mesh.asp";
	
	/** 期刊树 */
	public static String JOURNAL_TREE = "https://ssl.medlib.example/searchjson/tree_jour.asp";
	
	/** 配置文件链接===配置Mesh*/
	public static String FMRS_CONFIG_URL = "https://ssl.medlib.example/searchjson/fmrs_data.asp";
	
	/**自动补全配置*/
	public static String AUTO_COMPLETE = "https://ssl.medlib.example/searchjson/key_mesh.asp";

	/** 文献翻译链接 */
	public static String TRANSLATE_URL = "https://r.medlib.example/links/tran/translate.asp";

	/** 已收藏文献链接 */
	public static String COLLECT_DOC_URL = "https://r.medlib.example/webjson/collect/coll_list.asp";

	/** 索取文献链接 */
	public static String REQUEST_DOC_URL = "https://r.medlib.example/webjson/request/requ_list.asp";

	/** 历史查询链接 */
	public static String HISTORY_URL = "https://r.medlib.example/webjson/history/hist_list.asp";

	/** 已关注期刊链接 */
	public static String COLLECT_JOURNAL_URL = "https://r.medlib.example/webjson/journal/jour_list.asp";
	
	/** 配置JB==Jb PV搜索模块*/
	public static String FEBM_CONFIG_URL = "https://ssl.medlib.example/searchjson/febm_data.asp";
	
	/** icd10*/
	public static String FEBM_ICD10 = "https://ssl.medlib.example/searchjson/tree_icd10.asp";
	
	/**Mesh*/
	public static String FEBM_MESH = "https://ssl.medlib.example/searchjson/tree_disease.asp";
	
	/**DRUG*/
	public static String FEBM_DRUG = "https://ssl.medlib.example/searchjson/tree_drug.asp";
	
	/**主题词检索*/
	public static String FEBM_THEME_SEARCH = "https://ssl.medlib.example/searchjson/febm_mesh.asp";
	
	/** FEBMCluster */
	public static String FEBM_CLUSTER = "https://ssl.medlib.example/searchjson/febm_class.asp";
	
	/** FEBM_Result===clinical ==LZ */
	public static String FEBM_CLINICAL = "https://ssl.medlib.example/searchjson/febm_main.asp";
	
	/**FEBM策略法*/
	public static String FEBM_STRATEGY = "https://ssl.medlib.example/searchjson/febm_hist.asp";
	
	/**CTEBM*/
	public static String CTEBM_URL = "https://ssl.medlib.example/searchjson/ctebm_main.asp";
	
	/**CTEBM树*/
	public static String CTEBM_TREE_URL = "https://ssl.medlib.example/searchjson/ctebm_tree.asp"; 
	
	/** CTEBM内容*/
	public static String CTEBM_CONTENT_URL = "https://ssl.medlib.example/searchjson/ctebm_brow.asp";
	
	/** 意见反馈*/
	public static String FEEDBACK_URL = "http://jk.medlib.example/App/feedbacks.aspx";
	
	/** 产品介绍*/
	public static String INTRODUCE_URL = "http://jk.medlib.example/App/ProductI.aspx";
	
	/** 修改密码*/
	public static String MODIFY_PWD_URL = "https://r.medlib.example/webjson/jsonedit.asp";
	
	/** 检测更新*/
	public static String CHECK_VERSION = "http://jk.medlib.example/App/updateapp/update.aspx?device=androidHd";
	
	/** 关于我们*/
	public static String ABOUT = "http://jk.medlib.example/App/aboutShow.aspx?id=11";
	
	/** 欢迎界面*/
	public static String WELCOME_IMAGE_URL = "http://jk.medlib.example/App/imgindex.aspx";
}
