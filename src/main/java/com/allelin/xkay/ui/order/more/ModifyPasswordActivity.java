package com.allelin.xkay.ui.order.more;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 修改密码, opened from the Me tab.
 */
public class ModifyPasswordActivity extends BaseActivity {
}
