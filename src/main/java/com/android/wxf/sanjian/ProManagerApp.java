/*
 * Application subclass that sets app-wide defaults before any screen runs. A static block
 * registers factories that SmartRefreshLayout uses to build default headers and footers. onCreate
 * then lets the ActiveAndroid base class start up, runs one query on each local table, initialises
 * Remember storage and starts JPush.
 */
package com.android.wxf.sanjian;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.app.Application;
import com.activeandroid.query.Select;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.User;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tumblr.remember.Remember;

public class ProManagerApp extends Application {
  static {
    // Registered in a static initializer, which runs when the application class loads, before any
    // activity can inflate a refresh layout.
    SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
      @NonNull
      @Override
      public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
        // These colours are applied to the layout passed in, so every layout built with the
        // default header shares them.
        layout.setPrimaryColorsId(R.color.white, R.color.dark_gray);//全局设置主题颜色
        layout.setHeaderHeight(60.0f);//全局设置头部高度
        return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Header
      }
    });
    SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
      @NonNull
      @Override
      public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
        return new ClassicsFooter(context).setDrawableSize(20.0f);//指定为经典Footer
      }
    });
  }
  @Override
  public void onCreate() {
    super.onCreate();
    // Each query touches its table once at startup, after super.onCreate has set ActiveAndroid up;
    // the returned lists are discarded.
    new Select().from(User.class).execute();
    new Select().from(Owner.class).execute();
    new Select().from(Room.class).execute();
    // Must run before any Remember read or write elsewhere; the package name is used as the
    // storage name.
    Remember.init(this, getPackageName());
    JPushInterface.setDebugMode(false);
    JPushInterface.init(this);
  }
}
