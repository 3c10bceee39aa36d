/*
 * Hosts ChargeBackFragment for a refund request. The activity only sets the title and forwards the
 * OrderBean extra from its Intent into the fragment's arguments, with the fragment placed in
 * fl_content.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.widget.TextView;

import fragment.ChargeBackFragment;

/**
 * 商城/申请退款，Intent 中的 OrderBean 作为 ChargeBackFragment 的参数
 */
public class ChargeBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_fragment);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("申请退款");
        // Runs only on first creation; after recreation the FragmentManager restores the fragment,
        // so adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("OrderBean", getIntent().getSerializableExtra("OrderBean"));
            ChargeBackFragment fragment = new ChargeBackFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }
}
