/*
 * Parses one page of a notice-list reply: a ResultValue, paging counters and an array of notices.
 * Each notice becomes a NoticeListResponseItem with an index, a publish date and optional Korean,
 * English and Chinese title and content. parseJSON reads the top level and hands the array to
 * subParseJSON_NoticeList, and callers then read the results through the getters.
 */
package daldedor.icraft.android.http.data.resp;

import daldedor.icraft.android.utill.DLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListResponseData {
	private static final String TAG = AuthResponseData.class.getSimpleName();

	public class _PARSE {
		public static final String DIR_RESULT = "result";
		public static final String TOTAL_PAGE = "totalPage";
		public static final String PAGE = "page";
		public static final String TOTAL_COUNT = "totalCount";
		public static final String COUNT = "count";

		public static final String DIR_NOTICES = "notices";
		public static final String NOTICES_ITEM_INDEX = "index";
		public static final String NOTICES_ITEM_DATE_PUBLISHED = "dtPublished";

		public static final String NOTICES_ITEM_CONTENT_LAN_KR = "kr";
		public static final String NOTICES_ITEM_CONTENT_TITLE = "title";
		public static final String NOTICES_ITEM_CONTENT_CONTENT = "content";
		public static final String NOTICES_ITEM_CONTENT_LAN_EN = "en";
		public static final String NOTICES_ITEM_CONTENT_LAN_ZH = "zh";
	}

	private ResultValue mResult;
	private int total_page;
	private int page;
	private int total_count;
	private int count;

	/**
	 * Null until parseJSON reaches the "notices" array, after which each parse replaces it with a
	 * new list.
	 */
	private ArrayList<NoticeListResponseItem> mNoticeList = null;

	/**
	 * Returns true when the text parsed, and false for null input or a JSONException. "result",
	 * the four counters and "notices" are all required; a missing one throws and leaves the fields
	 * read before it updated.
	 */
	public boolean parseJSON(String json_str) {
		if (json_str != null) {
			try {
				JSONObject jObject = new JSONObject(json_str);

				JSONObject resultObj = jObject.getJSONObject(_PARSE.DIR_RESULT);

				mResult = new ResultValue();
				mResult.parseJSON(resultObj);

				total_page = jObject.getInt(_PARSE.TOTAL_PAGE);
				page = jObject.getInt(_PARSE.PAGE);
				total_count = jObject.getInt(_PARSE.TOTAL_COUNT);
				count = jObject.getInt(_PARSE.COUNT);

				JSONArray noticeArray = jObject.getJSONArray(_PARSE.DIR_NOTICES);
				// Errors inside notices are caught in the helper, so a bad notice does not make
				// this method return false; the list then holds only the notices before it.
				mNoticeList = subParseJSON_NoticeList(noticeArray);

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Builds items in array order. On a JSONException at entry i the loop stops and items 0 to i-1
	 * are returned, so a bad third entry yields two items.
	 */
	private ArrayList<NoticeListResponseItem> subParseJSON_NoticeList(JSONArray tNoticeArray) {
		ArrayList<NoticeListResponseItem> tempList = new ArrayList<NoticeListResponseItem>(tNoticeArray.length());

		if (tNoticeArray != null) {
			try {
				JSONObject tJsonObj;
				NoticeListResponseItem tItem;

				for (int i = 0; i < tNoticeArray.length(); i++) {
					tJsonObj = tNoticeArray.getJSONObject(i);

					// Every notice object is written to the error-level log under the "HCI" tag.
					DLog.e("HCI", "tJsonObj (" + i + ") : " + tJsonObj);

					tItem = new NoticeListResponseItem();

					tItem.setIndex(tJsonObj.getInt(_PARSE.NOTICES_ITEM_INDEX));
					tItem.setDatePublish(tJsonObj.getString(_PARSE.NOTICES_ITEM_DATE_PUBLISHED));

					JSONObject krContent;
					// Each language block is optional and independent but needs both "title" and
					// "content" when it appears; an absent block leaves that language's fields as
					// NoticeListResponseItem starts them.
					if(!tJsonObj.isNull(_PARSE.NOTICES_ITEM_CONTENT_LAN_KR))
					{
						krContent = tJsonObj.getJSONObject(_PARSE.NOTICES_ITEM_CONTENT_LAN_KR);
						tItem.setKrTitle(krContent.getString(_PARSE.NOTICES_ITEM_CONTENT_TITLE));
						tItem.setKrContent(krContent.getString(_PARSE.NOTICES_ITEM_CONTENT_CONTENT));
					}

					JSONObject enContent;
					if(!tJsonObj.isNull(_PARSE.NOTICES_ITEM_CONTENT_LAN_EN))
					{
						enContent = tJsonObj.getJSONObject(_PARSE.NOTICES_ITEM_CONTENT_LAN_EN);
						tItem.setEnTitle(enContent.getString(_PARSE.NOTICES_ITEM_CONTENT_TITLE));
						tItem.setEnContent(enContent.getString(_PARSE.NOTICES_ITEM_CONTENT_CONTENT));
					}

					JSONObject zhContent;
					if(!tJsonObj.isNull(_PARSE.NOTICES_ITEM_CONTENT_LAN_ZH))
					{
						zhContent = tJsonObj.getJSONObject(_PARSE.NOTICES_ITEM_CONTENT_LAN_ZH);
						tItem.setZhTitle(zhContent.getString(_PARSE.NOTICES_ITEM_CONTENT_TITLE));
						tItem.setZhContent(zhContent.getString(_PARSE.NOTICES_ITEM_CONTENT_CONTENT));
					}

					tempList.add(tItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return tempList;
	}

	public ResultValue getResponseResult() {
		return mResult;
	}

	public void setResponseResult(ResultValue mResult) {
		this.mResult = mResult;
	}

	public int getTotalPage() {
		return total_page;
	}

	public void setTotalPage(int total_page) {
		this.total_page = total_page;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalCount() {
		return total_count;
	}

	public void setTotalCount(int total_count) {
		this.total_count = total_count;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<NoticeListResponseItem> getNoticeList() {
		return mNoticeList;
	}

	public void setNoticeList(ArrayList<NoticeListResponseItem> mNoticeList) {
		this.mNoticeList = mNoticeList;
	}

}
