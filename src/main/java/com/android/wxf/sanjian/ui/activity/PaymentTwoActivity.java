/*
 * Shows a fixed notice that this payment feature is not yet available, after reading a serialized
 * list of PayCoins passed in the launching intent under the key "jiaofei".
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.PayCoins;

import java.util.List;

public class PaymentTwoActivity extends ToolbarActivity {
    List<PayCoins> payCoinses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payCoinses = (List<PayCoins>) getIntent().getSerializableExtra("jiaofei");
        setContentView(R.layout.activity_payment_two);
        ((TextView) findViewById(R.id.a)).setText("此功能暂未开放");

    }
}
