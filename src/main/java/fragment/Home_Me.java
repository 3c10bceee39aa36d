/*
 * Builds the "我的" page of the shop and turns taps on its three rows into starts of the order,
 * address and collection screens. The fragment itself is the click listener, so onCreateView must
 * register every row that onClick handles.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.AddressActivity;
import com.example.jack.jxshequ.CollectionActivity;
import com.example.jack.jxshequ.R;

/**
 * 商城/我的：我的订单、收货地址、我的收藏
 */
public class Home_Me extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_me, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("我的");
        // All three rows share one listener, and onClick tells them apart by view id.
        view.findViewById(R.id.me_order).setOnClickListener(this);
        view.findViewById(R.id.me_address).setOnClickListener(this);
        view.findViewById(R.id.me_collection).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids outside the three cases fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.me_order://我的订单
                startActivity(new Intent(getActivity(), Activity_Order.class));
                break;
            case R.id.me_address://收货地址
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.me_collection://我的收藏
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
        }
    }
}
