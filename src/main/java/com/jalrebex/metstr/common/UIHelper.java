/*
 * Holds constants that name search types, page sizes, collection kinds, list-loading states, load
 * actions and result categories. String constants act as type keys and int constants act as codes.
 * Several ints share values across groups, so a code means something only next to the group it is
 * compared against.
 */
package com.jalrebex.metstr.common;

public class UIHelper {
	/*期刊循证检索*/
	/**导航检索*/
	public final static String NAVIGATION = "navigation";
	/** 期刊专题检索*/
	public final static String JOURNAL_SEARCH = "journal";
	/** 筛选检索*/
	public final static String FILTER_SEARCH = "filter";
	
	
	/**
	 * FMRS_SEARCH joins the string search-type keys above. FILTER_SEARCH shares its value "filter"
	 * with FileHelper.FILTER.
	 */
	public static final String FMRS_SEARCH = "fmrs";
	/**----------------检索按页查询----------------*/
	public final static int PAGE_SIZE = 15;
	/**-----------------结果按页查询---------------*/
	public final static int PAGE_SIZE1 = 30;
	
	public final static String THEME_SEARCH = "theme";
	
	public final static String HIGH_SEARCH = "high";
	
	/**-----------------收藏-------------------*/
	public final static int COLLECT_DOC = 1;
	/**
	 * With COLLECT_DOC, the collect codes run 1 to 4. COLLECT_JOURNAL equals REQUEST_DOC and
	 * COLLECT_HISTORY equals HISTORY_RECORD.
	 */
	public final static int COLLECT_JOURNAL = 2;
	public final static int COLLECT_HISTORY = 3;
	public final static int COLLECT_REQUEST = 4;
	
	/**
	 * REQUEST_DOC is 2, the same as COLLECT_JOURNAL. One switch cannot use both as case labels,
	 * since Java rejects duplicate case values.
	 */
	public final static int REQUEST_DOC = 2;
	
	/**-----------------ListView状态标识-------------------*/
	/** 有更多数据*/
	public final static int LISTVIEW_DATA_MORE = 1;
	/** 正在加载*/
	public final static int LISTVIEW_DATA_LOADING = 2;
	/** 加载完毕 */
	public final static int LISTVIEW_DATA_FULL = 3;
	/** 未加载 */
	public final static int LISTVIEW_DATA_EMPTY = 4;
	
	/**-------------------数据状态-------------------*/
	/** 第一次加载*/
	public final static int ACTION_INIT = 1;
	/** 刷新 */
	public final static int ACTION_REFRESH = 2;
	/** 滑动 */
	public final static int ACTION_SCROLL = 3;
	
	/** 收藏科研测评*/
	public final static int ADDCOLLECT_DOC = 4;
	
	/** 收藏期刊*/
	public final static int ADDCOLLECT_JOURNAL = 5;
	
	/**
	 * The add codes run 4 to 7, so ADDCOLLECT_DOC (4) equals COLLECT_REQUEST. Keep the two groups
	 * in separate comparisons.
	 */
	public final static int ADDREQUEST_DOC = 6;
	
	/** 加入历史纪录 */
	public final static int ADDHISTORY_RECORD = 7;
	
	/** 1 期刊收藏， 0 科研评测收藏*/
	public final static int MYCOLLECT_JOURNAL = 1;
	/**
	 * MYCOLLECT_DOC is 0 and MYCOLLECT_JOURNAL is 1, a different numbering from COLLECT_DOC (1)
	 * and COLLECT_JOURNAL (2). Values must not be carried from one group to the other.
	 */
	public final static int MYCOLLECT_DOC = 0;
	/**
	 * Same value as COLLECT_HISTORY.
	 */
	public final static int HISTORY_RECORD = 3;
	
	public final static String NAVIGATION_DISEASE = "navigation_disease";
	public final static String NAVIGATION_DRUG = "navigation_drug";
	public final static String UPDATE_COLLECT_NUM = "update_collect_num";
	
	
	/**--------循证知识检索类型-------*/
	/** 基因证据强度检索*/
	public final static String FEBM_TEXT = "febm_text";
	public final static String FEBM_STRATEGY = "febm_strategy";
	/** 证据主题检索*/
	public final static String FEBM_THEME = "febm_theme";
	/** 证据文献检索*/
	public final static String TEXT_SEARCH_RESULT = "text";
	/** ICD-10分类检索*/
	public final static int FEBM_ICD10 = 1;
	/** 医学主题词检索*/
	public final static int FEBM_MESH = 2;
	/** 药物名称检索*/
	public final static int FEBM_DRUG = 3;
	
	/**--------基因检索-------*/
	public final static String CLINICAL = "clinical";
	public final static String CLINICAL_RESULT = "clinical_result";
	/** 基因聚类图专题*/
	public final static String CLINICAL_CLUSTER = "clinical_cluster";
	public final static String CLINICAL_THEME_RESULT = "clinical_theme_result";
	/** 疾病*/
	public final static int CLUSTER_DISEASE = 0;
	/** 药物*/
	public final static int CLUSTER_MEDICINE = 1;
	/** 证候*/
	public final static int CLUSTER_DIAGNOSIS = 2;
	/** 治疗*/
	public final static int CLUSTER_TREATMENT = 3;
	
	
	/**--------方剂检索-------*/
	public final static String FMRS_THEME_RESULT = "fmrs_theme_result";
	/** 第一级*/
	public final static int FMRS_FIRST = 1;
	/** 第二级*/
	public final static int FMRS_SECOND = 2;
	/** 第三级*/
	public final static int FMRS_THIRD = 3;
	
	/**--------循证统计检索结果-------*/
	/** 所有研究*/
	public final static int CTEBM_RESULT_ALL = 0;
	/** 因果治疗*/
	public final static int CTEBM_RESULT_REASON = 1;
	/** 诊断*/
	public final static int CTEBM_RESULT_DIAGNOSIS = 2;
	/** 治疗*/
	public final static int CTEBM_RESULT_TREATMENT = 3;
	/** 观察前研究*/
	public final static int CTEBM_RESULT_BEFORE = 4;
	/** 观察后研究*/
	public final static int CTEBM_RESULT_AFTER = 5;
	/**
	 * CTEBM_CONTENT is 6, one past the result categories 0 to 5, so it collides with none of them.
	 */
	public final static int CTEBM_CONTENT = 6;
	
	/**高级检索-手写显示结果*/
	public final static String ABSTRACT = "abstract";
	
	public final static String PICO = "pico";
	
	
	
}
