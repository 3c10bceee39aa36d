/*
 * Holds public fields describing an available app version, such as version code and name,
 * description, forced flag, update URL and package name, plus the UpdateParam stored by
 * setUpdateParam and returned by getUpdateParam.
 */
package com.android.wxf.sanjian.update;

public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String versionType;
    public String appDescription;
    public int forced;
    public String updateUrl;
    public String appName;
    public String packageName;

    private UpdateParam updateParam;


    public void setUpdateParam(UpdateParam updateParam) {
        this.updateParam = updateParam;
    }

    /**
     * 返回请求更新时传入的参数
     * @return
     */
    public UpdateParam getUpdateParam() {
        return updateParam;
    }
}
