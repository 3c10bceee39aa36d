package com.android.wxf.sanjian.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.wxf.sanjian.R;

public class PrepayActivity_ViewBinding implements Unbinder {
  private PrepayActivity target;

  @UiThread
  public PrepayActivity_ViewBinding(PrepayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrepayActivity_ViewBinding(PrepayActivity target, View source) {
    this.target = target;

    target.typeLayout = Utils.findRequiredViewAsType(source, R.id.prepay_type_layout, "field 'typeLayout'", RelativeLayout.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.prepay_type, "field 'typeTv'", TextView.class);
    target.numberEdt = Utils.findRequiredViewAsType(source, R.id.prepay_num_edt, "field 'numberEdt'", EditText.class);
    target.moneyTv = Utils.findRequiredViewAsType(source, R.id.prepay_money, "field 'moneyTv'", TextView.class);
    target.remarkEdt = Utils.findRequiredViewAsType(source, R.id.prepay_remark_content, "field 'remarkEdt'", EditText.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.prepay_button, "field 'button'", Button.class);
    target.righttext = Utils.findRequiredViewAsType(source, R.id.righttext, "field 'righttext'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrepayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeLayout = null;
    target.typeTv = null;
    target.numberEdt = null;
    target.moneyTv = null;
    target.remarkEdt = null;
    target.button = null;
    target.righttext = null;
  }
}
