/*
 * Hosts one content fragment at a time and swaps it when a tab is tapped, marking the tapped tab
 * as selected. The first creation opens the 订单 tab, and getCurrentOperator gives fragments the
 * operator held by AppContext.
 */
package com.allelin.xkay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.ui.base.BaseActivity;
import com.allelin.xkay.ui.sub.SubMeFragment;
import com.allelin.xkay.ui.sub.SubOrderFragment;
import com.allelin.xkay.ui.sub.SubOrderShangyeFragment;

/**
 * The launcher: three tabs, 订单, 商业订单 and 我的, each showing its fragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.id_tab_order, R.id.id_tab_shangye, R.id.id_tab_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // After recreation the fragment manager restores the shown fragment itself, so this runs
        // only on first creation.
        if (savedInstanceState == null) {
            onClick(findViewById(R.id.id_tab_order));
        }
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        switch (v.getId()) {
            case R.id.id_tab_shangye:
                fragment = new SubOrderShangyeFragment();
                break;
            case R.id.id_tab_me:
                fragment = new SubMeFragment();
                break;
            // Any other id, id_tab_order included, gives SubOrderFragment.
            default:
                fragment = new SubOrderFragment();
                break;
        }
        // A new fragment replaces the old one on every tap, even on the tab already shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_fl_content, fragment).commit();
        for (int tab : TABS) {
            // Exactly the tapped tab ends up selected; the other two are cleared.
            findViewById(tab).setSelected(tab == v.getId());
        }
    }

    public Vender getCurrentOperator() {
        return AppContext.getInstance().getOperator();
    }
}
