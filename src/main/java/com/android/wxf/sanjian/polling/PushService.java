/*
 * Extends the JPush JCommonService unchanged, inheriting all of its behaviour.
 */
package com.android.wxf.sanjian.polling;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
