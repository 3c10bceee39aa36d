/*
 * Hosts the app's four main tabs in a pager and keeps a bottom bar of four labels in step with it.
 * onCreate builds the fragments in a fixed order (home, scene, me, shopping), and that order
 * matches the white/current icon arrays and the page indexes used by onClick and onResume. Tapping
 * a label gives it the selected icon and highlight color, resets the other three and switches the
 * page. onResume does the same for the shopping tab when the launching intent carries a "number"
 * extra. onClik lets other code reach the shopping fragment through the shared shopping field.
 */
package com.example.jack.jxshequ;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fragment.Home_Me;
import fragment.Home_ScenebaiFragment;
import fragment.Home_Shopping;
import fragment.Home_pageFragment;

import java.util.ArrayList;

import widget.CustomViewPager;
import widget.FragmentViewPagerAdapter;

/**
 * 首页/首页面
 */
public class Home_Page extends BaseActivity implements View.OnClickListener {

    public static final String TAG="Home_Page";
    private TextView mainpage;
    private TextView shareRes;
    private  TextView userCentre;
    private TextView userShopping;
    private CustomViewPager viewPager;

    Home_Shopping shopping;
    /**
     * Index i in white and current belongs to pager page i: white holds the normal icon and
     * current the selected one.
     */
    private int[] white={R.mipmap.home_page,R.mipmap.home_scenebai,R.mipmap.home_mebai,R.mipmap.home_shopping};
    private int[] current ={R.mipmap.home_pagecurrent1,R.mipmap.home_scenebaicurrent1,R.mipmap.home_mecurrent1,R.mipmap.home_shoppingcurrent1};

    private ArrayList<Fragment> fragmentList;
    /**
     * Holds the "number" extra read in onResume; only whether it is null matters.
     */
    private String numberTypes="no";
    void  bindFind(){
        viewPager=(CustomViewPager) findViewById(R.id.con_viewpager);
        mainpage=(TextView) findViewById(R.id.mainpage);
        shareRes=(TextView) findViewById(R.id.shareRes);
        userCentre=(TextView) findViewById(R.id.userCentre);
        userShopping=(TextView) findViewById(R.id.userShopping);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        bindFind();
        fragmentList = new ArrayList<Fragment>();
        Home_pageFragment pageFragment=new Home_pageFragment();
        Home_ScenebaiFragment scenebaiFragment=new Home_ScenebaiFragment();
        Home_Me me=new Home_Me();
    // Kept in a field so that onClik reaches the same instance the pager displays.
    shopping=new Home_Shopping();
        fragmentList.add(pageFragment);
        fragmentList.add(scenebaiFragment);
        fragmentList.add(me);
        fragmentList.add(shopping);
        // The list order fixes the page indexes 0 to 3 that setCurrentItem uses below.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setTouchDelegate(null);
        mainpage.setOnClickListener(this);
        shareRes.setOnClickListener(this);
        userCentre.setOnClickListener(this);
        userShopping.setOnClickListener(this);
        // At start only the first tab gets the highlight color; its icon stays whatever the layout
        // defines.
        mainpage.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
        Log.e(TAG,"商城房间信息："+userBean.getLdbh());

    }
    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns the intent that started the activity, so as long as that intent
        // carries "number", each resume switches back to the shopping tab.
        numberTypes=getIntent().getStringExtra("number");
        if(numberTypes!=null){
            textviewbackgrud(mainpage,white[0]);
            textviewbackgrud(shareRes,white[1]);
            textviewbackgrud(userCentre,white[2]);
            textviewbackgrud(userShopping,current[3]);
            mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case follows one pattern: the tapped label gets its current icon and the highlight
        // color, the other three get their white icon and the normal color, then the pager moves
        // to the matching index. A new tab has to be added to all four cases and to both arrays.
        switch (v.getId()){
            case R.id.mainpage:
                textviewbackgrud(mainpage,current[0]);
                textviewbackgrud(shareRes,white[1]);
                textviewbackgrud(userCentre,white[2]);
                textviewbackgrud(userShopping,white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
                shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                viewPager.setCurrentItem(0);
                break;
            case R.id.shareRes:
                textviewbackgrud(mainpage,white[0]);
                textviewbackgrud(shareRes,current[1]);
                textviewbackgrud(userCentre,white[2]);
                textviewbackgrud(userShopping,white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                shareRes.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
                userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                viewPager.setCurrentItem(1);
                break;
            case R.id.userCentre:
                textviewbackgrud(mainpage,white[0]);
                textviewbackgrud(shareRes,white[1]);
                textviewbackgrud(userCentre,current[2]);
                textviewbackgrud(userShopping,white[3]);
                mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userCentre.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
                userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                viewPager.setCurrentItem(2);
                break;
            case R.id.userShopping:
                textviewbackgrud(mainpage,white[0]);
                textviewbackgrud(shareRes,white[1]);
                textviewbackgrud(userCentre,white[2]);
                textviewbackgrud(userShopping,current[3]);
                mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
                userShopping.setTextColor(getResources().getColor(R.color.login_btn_normal_color_c));
                viewPager.setCurrentItem(3);
                break;
        }

    }
    /*
   集成是否个人家庭信息点击操作
     */
    public void onClik(){
        // Needs onCreate to have run first, because shopping is null until then.
        shopping.ispersonal_home();
    }

    private  void textviewbackgrud(TextView type,int backgrounds){
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; a drawable left with empty bounds would not appear.
        Drawable drawable_success = this.getResources().getDrawable(backgrounds);
        drawable_success.setBounds(0,0,drawable_success.getMinimumWidth(),drawable_success.getMinimumHeight());
        // Only the top slot is filled, and the left, right and bottom drawables are cleared.
        type.setCompoundDrawables(null,drawable_success,null,null);
    }
}
