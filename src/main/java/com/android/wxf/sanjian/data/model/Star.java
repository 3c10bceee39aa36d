/*
 * Holds one candidate entry whose fields keep the server's mixed-case key names exactly, because
 * Gson matches keys by name. Stars.fromJson produces lists of these.
 */
package com.android.wxf.sanjian.data.model;

public class Star  {

    public int ID;
    public String YGXM;
    public String Content;
    public String photo;
    public String voteNum;
    public String YGZH;
    public int XMID;
    public int SeasonID;
    public String beginTime;
    public String endTime;
    public String SeasonName;
    public int pk_YGID;
    public String EMAIL;
    public int ROLEID;
    public int PositionID;
    public int YGID;
    public String WorkCardNum;
    public int Status;



}
