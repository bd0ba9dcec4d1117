package com.allelin.xkay.ui.order.more;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 意见反馈, opened from the Me tab.
 */
public class SuggestionActivity extends BaseActivity {
}
