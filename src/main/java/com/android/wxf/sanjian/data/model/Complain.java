/*
 * Plain data holder for a titled record with content, answer, picture and rating fields. Ids and
 * star counts are ints, and pjdatetime is an Object that accepts any JSON type.
 */
package com.android.wxf.sanjian.data.model;

public class Complain {

    public String answer;
    public String yzzh;
    public String content;
    public int suggestid;
    public String typename;
    public Object pjdatetime;
    public int pjstatus;
    public String type;
    public int xmid;
    public int typeid;
    public String pic;
    public String title;
    public String pjcontent;
    public String tjsj;
    public int pjstarnum;

}
