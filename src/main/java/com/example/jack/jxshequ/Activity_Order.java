/*
 * Hosts five order-list fragments in a paged view with a row of tab labels above it. Tab clicks
 * and page swipes both record the shown page in ii and restyle the labels, so the matching label
 * looks selected and the rest unselected. Swipes also refresh the fragment of the new page.
 * refresh() and onActivityResult use ii to reach the current fragment, so fragmentList and
 * basefragmentList must hold the same fragments in the same order.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import fragment.BaseFragment;
import fragment.Delivery_Order_Fragment;
import fragment.Payment_Order_Fargment;
import fragment.Take_delivery_Fragment;
import fragment.Whole_Order_Fragment;
import fragment.YIWANCHENG_Fragment;

import java.util.ArrayList;

import widget.CustomViewPager;
import widget.FragmentViewPagerAdapter;

public class Activity_Order extends BaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private TextView whole_tv;
    private TextView payment;
    private TextView Delivergoods;
    private TextView Goodsreceipt;
    private TextView Evaluate;
    private TextView yiwancheng;
    /**
     * Same fragments as basefragmentList, typed as Fragment for the pager adapter and for
     * forwarding activity results.
     */
    private ArrayList<Fragment> fragmentList;
    private TextView title;
    /**
     * Typed view of the page fragments used to call refresh(); index i here is page i in the
     * pager.
     */
    private ArrayList<BaseFragment> basefragmentList;
    /**
     * Index of the page currently shown, 0 to 4; it starts at 0 to match the pager's first page.
     */
    int ii = 0;

    void bindFind() {
        viewPager = (CustomViewPager) findViewById(R.id.con_viewpager);
        whole_tv = (TextView) findViewById(R.id.whole_tv);
        payment = (TextView) findViewById(R.id.payment);
        Delivergoods = (TextView) findViewById(R.id.Delivergoods);
        Goodsreceipt = (TextView) findViewById(R.id.Goodsreceipt);
        Evaluate = (TextView) findViewById(R.id.evaluate);
        yiwancheng = (TextView) findViewById(R.id.yiwancheng);
        title = (TextView) findViewById(R.id.title);
    }

    private int[] white = {R.drawable.shape_order_selected, R.drawable.shape_order_selected
            , R.drawable.shape_order_selected, R.drawable.shape_order_selected
    };
    private int[] current = {R.drawable.shape_order_selected, R.drawable.shape_order_selected,
            R.drawable.shape_order_selected, R.drawable.shape_order_selected
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindFind must run after setContentView, since it looks up views in the inflated layout.
        setContentView(R.layout.activity_order);
        bindFind();
        title.setText("我的订单");
        fragmentList = new ArrayList<>();
        basefragmentList = new ArrayList<>();
        // Creation order sets page order: 0 Whole_Order_Fragment, 1 Payment_Order_Fargment, 2
        // Delivery_Order_Fragment, 3 Take_delivery_Fragment, 4 YIWANCHENG_Fragment; each fragment
        // goes into both lists at the same index.
        Whole_Order_Fragment whole_fragment = new Whole_Order_Fragment();
        Payment_Order_Fargment payment_fragment = new Payment_Order_Fargment();
        Delivery_Order_Fragment delivery_fragment = new Delivery_Order_Fragment();
        Take_delivery_Fragment take_fragment = new Take_delivery_Fragment();
        YIWANCHENG_Fragment yiwancheng_fragment = new YIWANCHENG_Fragment();
        fragmentList.add(whole_fragment);
        basefragmentList.add(whole_fragment);
        fragmentList.add(payment_fragment);
        basefragmentList.add(payment_fragment);
        fragmentList.add(delivery_fragment);
        basefragmentList.add(delivery_fragment);
        fragmentList.add(take_fragment);
        basefragmentList.add(take_fragment);
        fragmentList.add(yiwancheng_fragment);
        basefragmentList.add(yiwancheng_fragment);

        // The adapter pages over fragmentList, so a pager position equals the list index.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager,
                fragmentList);

        viewPager.setAdapter(adapter);
        // Clears any touch delegate on the pager, so touches on it are handled by the pager view
        // itself.
        viewPager.setTouchDelegate(null);

        viewPager.setNoScroll(false);

        whole_tv.setOnClickListener(this);
        payment.setOnClickListener(this);
        Delivergoods.setOnClickListener(this);
        Goodsreceipt.setOnClickListener(this);
        Evaluate.setOnClickListener(this);
        yiwancheng.setOnClickListener(this);
        // Registers the page listener that keeps ii, tab styles and fragment refresh in step with
        // swipes.
        addListener();
    }

    /**
     * Refreshes only the fragment on the current page; for example, after moving to the
     * Delivergoods tab ii is 2, so basefragmentList.get(2) is refreshed.
     */
    public void refresh() {
        basefragmentList.get(ii).refresh();
    }

    /**
     * Maps tab labels to pages: whole_tv 0, payment 1, Delivergoods 2, Goodsreceipt 3, yiwancheng
     * 4. Each case sets ii, styles its own label as selected and every other label as unselected,
     * then moves the pager.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.whole_tv:
                ii = 0;
                textviewbackgrudchoice(whole_tv);

                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                // ii and the styles are set before moving the pager, so they are already correct
                // and do not depend on the page listener.
                viewPager.setCurrentItem(0);
                break;
            case R.id.payment:
                ii = 1;
                textviewbackgrudcancal(whole_tv);

                textviewbackgrudchoice(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(1);
                break;
            case R.id.Delivergoods:
                ii = 2;
                textviewbackgrudcancal(whole_tv);

                textviewbackgrudcancal(payment);
                textviewbackgrudchoice(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(2);
                break;
            case R.id.Goodsreceipt:
                ii = 3;
                textviewbackgrudcancal(whole_tv);

                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudchoice(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(3);
                break;
            case R.id.yiwancheng:
                ii = 4;
                textviewbackgrudcancal(whole_tv);

                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudchoice(yiwancheng);
                viewPager.setCurrentItem(4);
                break;
        }
    }

    private void addListener() {
        // Swipes arrive here rather than in onClick, so each case repeats the tab restyling and
        // also refreshes the newly shown fragment.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                /*
				 * 1.设置tab文字颜色状态； 2.设置tab背景色状态;
				 */
                switch (position) {
                    case 0:
                        ii = 0;
                        // ii is set before this refresh, so a later refresh() call targets this
                        // same fragment.
                        basefragmentList.get(0).refresh();
                        textviewbackgrudchoice(whole_tv);

                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 1:
                        ii = 1;
                        basefragmentList.get(1).refresh();
                        textviewbackgrudcancal(whole_tv);

                        textviewbackgrudchoice(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 2:
                        ii = 2;
                        basefragmentList.get(2).refresh();
                        textviewbackgrudcancal(whole_tv);

                        textviewbackgrudcancal(payment);
                        textviewbackgrudchoice(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 3:
                        ii = 3;
                        basefragmentList.get(3).refresh();
                        textviewbackgrudcancal(whole_tv);

                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudchoice(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 4:
                        ii = 4;
                        basefragmentList.get(4).refresh();
                        textviewbackgrudcancal(whole_tv);

                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudchoice(yiwancheng);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only to the fragment at index ii, the page being shown when the
        // result arrives.
        fragmentList.get(ii).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selected look: white text on the shape_order_selected drawable.
     */
    private void textviewbackgrudchoice(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.colorWhite));
        tv.setBackgroundResource(R.drawable.shape_order_selected);
    }

    /**
     * Unselected look: black text on a plain white background, undoing textviewbackgrudchoice.
     */
    private void textviewbackgrudcancal(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.colorBlack));
        tv.setBackgroundResource(R.color.colorWhite);
    }
}
