/*
 * Holds one notice in memory: an index, a published date, and a title and content for each of
 * Korean, English and Chinese. It does no parsing or serialization of its own. The constructor
 * starts index at 0 and every text field as an empty string, so the getters return "" rather than
 * null until something is set. It also stores the Context it is given.
 */
package daldedor.icraft.android.http.data.resp;

import android.content.Context;

/**
 * Provides the function of holding notice response data.
 *
 */

public class NoticeResultInfo {

    private int index;
    private String date;

    private String title_kr;
    private String content_kr;

    private String title_en;
    private String content_en;

    private String title_zh;
    private String content_zh;
    Context mContext = null;

    /**
     * Constructor.
     * Assign the parameter of {@link #mContext} with the current context.
     *
     * @param context  The context of the current activity to execute this class.
     */
    public NoticeResultInfo(Context context){
        // These defaults only cover the time before a setter runs, because the setters store
        // whatever they receive, including null.
        this.index = 0;
        this.date = "";

        this.title_kr = "";
        this.content_kr = "";

        this.title_en = "";
        this.content_en = "";

        this.title_zh = "";
        this.content_zh = "";

        mContext = context;
    }

    public void setIndex(int index){
        this.index = index;
    }
    public int getIndex(){
        return index;
    }

    public void setPublishedDate(String date){
        this.date = date;
    }
    public String getPublishedDate(){
        return date;
    }

    public void setTitleKr(String title){
        this.title_kr = title;
    }
    public String getTitleKr(){
        return title_kr;
    }

    public void setContentKr(String content){
        this.content_kr = content;
    }
    public String getContentKr(){
        return content_kr;
    }

    public void setTitleEn(String title){
        this.title_en = title;
    }
    public String getTitleEn(){
        return title_en;
    }

    public void setContentEn(String content){
        this.content_en = content;
    }
    public String getContentEn(){
        return content_en;
    }

    public void setTitleZh(String title){
        this.title_zh = title;
    }
    public String getTitleZh(){
        return title_zh;
    }

    public void setContentZh(String content){
        this.content_zh = content;
    }
    public String getContentZh(){
        return content_zh;
    }
}
