/*
 * Plain holder for one notice's id, title, content, publish string and ifread value, with no
 * result wrapper of its own.
 */
package com.android.wxf.sanjian.data.model;

public class Notice {
    public int id;
    public String content;
    public int ifread;
    public String pubdt_str;
    public String title;

}
