/*
 * Hosts two message pages, notifications and messages, in a ViewPager fed by a TabFragmentAdapter,
 * and keeps a radio group in step with the pager in both directions. Titles and fragments are
 * added in matching order, so index 0 is the notification page and index 1 the message page. Both
 * switch statements in bindListeners depend on that order. The presenter comes from
 * createPresenter, and the back view closes the screen.
 */
package com.fenbetec.reader.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.fragment.BookCase.MsgFragment;
import com.fenbetec.reader.fragment.BookCase.SystemMsgFragment;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.TabFragmentAdapter;
import unnamed.UserMsgPresenter;

public class UserMsgActivity extends BaseActivity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.rg)
    RadioGroup radioGroup;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private SystemMsgFragment systemMsgFragment = new SystemMsgFragment();
    private MsgFragment msgFragment = new MsgFragment();

    public Object initPresenter() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle bundle) {
        // titles and fragments are parallel lists passed together to setData, so adding a page
        // means appending to both at the same position.
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        titles.add(getString(R.string.notification));
        titles.add(getString(R.string.message));
        fragments.add(systemMsgFragment);
        fragments.add(msgFragment);

        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        tabFragmentAdapter.setData(fragments,titles);
        viewPager.setAdapter(tabFragmentAdapter);
        // Listeners are attached only after the adapter is set, so the radio group's
        // setCurrentItem calls act on a pager that already has pages.
        bindListeners();
    }

    private void bindListeners(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping a radio button moves the pager. The reverse update in onPageSelected
                // then checks a button that is already checked, which RadioGroup.check ignores, so
                // the two listeners do not keep calling each other.
                switch (checkedId){
                    case R.id.rb_msg:
                        viewPager.setCurrentItem(1);
                        break;

                    case R.id.rb_system_msg:
                        viewPager.setCurrentItem(0);
                        break;

                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i){
                    case 0:
                        radioGroup.check(R.id.rb_system_msg);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_msg);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_msg;
    }

    public UserMsgPresenter createPresenter(){
        return new UserMsgPresenter();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
