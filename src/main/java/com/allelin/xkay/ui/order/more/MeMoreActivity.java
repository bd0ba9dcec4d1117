package com.allelin.xkay.ui.order.more;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 更多, opened from the Me tab.
 */
public class MeMoreActivity extends BaseActivity {
}
