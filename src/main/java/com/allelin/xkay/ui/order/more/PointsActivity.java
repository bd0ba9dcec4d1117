package com.allelin.xkay.ui.order.more;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 我的积分, opened from the Me tab.
 */
public class PointsActivity extends BaseActivity {
}
