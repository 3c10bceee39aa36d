/*
 * Describes one post as Gson reads it: post fields, a nested publisher, and a list of replies that
 * reuse the same publisher type. LinLiItemResult maps the response's "result" array onto a list of
 * these posts. The post, publisher and reply types are all Serializable, so a whole post, replies
 * included, can go through Java serialization.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LinLiItem implements Serializable {
    public int xmid;
    public int state;
    public String tag;
    public String title;
    public String summary;
    public String content;

    public PublishermodelBean publishermodel;
    public String bbsid;
    public String bordname;
    public String pubdt_str;

    /**
     * Each reply has the same shape as a post but no board, reply-count or picture fields. Gson
     * leaves this null when the key is absent.
     */
    public List<ReplylistBean> replylist;
    public int replycount;
    public String bordopt1;
    public String pic;

    /**
     * Non-static inner class. Gson fills list from the "result" key and leaves it null when that
     * key is missing.
     */
    public class LinLiItemResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiItem> list;
    }

    public static class PublishermodelBean implements Serializable {
        public int xmid;
        public int state;
        public String sex;
        public String yzxm;
        public String tel;
        public String photo;

    }

    public static class ReplylistBean implements Serializable {
        public int xmid;
        public int state;
        public String tag;
        public String title;
        public String summary;
        public String content;
        public PublishermodelBean publishermodel;
        public String pubdt_str;
    }

}
