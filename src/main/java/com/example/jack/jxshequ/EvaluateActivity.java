/*
 * Hosts EvaluateFragment for an order review in fl_content, passing the Intent's OrderBean extra
 * through unchanged, even when it is absent.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.widget.TextView;

import fragment.EvaluateFragment;

/**
 * 商城/订单评价，Intent 中的 OrderBean 作为 EvaluateFragment 的参数
 */
public class EvaluateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fragment);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("评价");
        // A restored state already holds the fragment, so this transaction runs once per new
        // activity and not again after rotation.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("OrderBean", getIntent().getSerializableExtra("OrderBean"));
            EvaluateFragment fragment = new EvaluateFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }
}
