package com.allelin.xkay.ui.order.more;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 个人信息, opened from the Me tab.
 */
public class PersonalInfoActivity extends BaseActivity {
}
