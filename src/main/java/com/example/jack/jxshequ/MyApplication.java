/*
 * A public static list shared by every caller without locking; its entries stay referenced until
 * removed.
 */
package com.example.jack.jxshequ;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城中打开着的界面，BaseActivity 创建时加入，销毁时移除
 */
public class MyApplication {

    public static List<Activity> pool = new ArrayList<>();
}
