package com.android.wxf.sanjian.ui.isnew;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.wxf.sanjian.R;

public class JiFenItemActivity_ViewBinding implements Unbinder {
  private JiFenItemActivity target;

  @UiThread
  public JiFenItemActivity_ViewBinding(JiFenItemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JiFenItemActivity_ViewBinding(JiFenItemActivity target, View source) {
    this.target = target;

    target.goodImg = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'goodImg'", ImageView.class);
    target.goodNameTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'goodNameTv'", TextView.class);
    target.goodRemarkTv = Utils.findRequiredViewAsType(source, R.id.remark_tv, "field 'goodRemarkTv'", TextView.class);
    target.countTv = Utils.findRequiredViewAsType(source, R.id.cishu, "field 'countTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.youxiaoqi, "field 'endTimeTv'", TextView.class);
    target.scoreNumTv = Utils.findRequiredViewAsType(source, R.id.jifen, "field 'scoreNumTv'", TextView.class);
    target.numberTv = Utils.findRequiredViewAsType(source, R.id.count, "field 'numberTv'", TextView.class);
    target.goodContentView = Utils.findRequiredViewAsType(source, R.id.goodcontent, "field 'goodContentView'", WebView.class);
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.gongjijia, "field 'addressTv'", TextView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.quanbumendian, "field 'addressLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JiFenItemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodImg = null;
    target.goodNameTv = null;
    target.goodRemarkTv = null;
    target.countTv = null;
    target.endTimeTv = null;
    target.scoreNumTv = null;
    target.numberTv = null;
    target.goodContentView = null;
    target.addressTv = null;
    target.addressLayout = null;
  }
}
