/*
 * startActivity is the way in: it opens the finished-orders screen, carrying the caller's type in
 * the "type" extra, and nothing else.
 */
package com.allelin.xkay.ui.order.done;

import android.content.Context;
import android.content.Intent;

import com.allelin.xkay.ui.base.BaseActivity;

/**
 * 已完成订单, opened from the order tabs with the order type: "" for 订单, "1" for 商业订单.
 */
public class OrderDoneActivity extends BaseActivity {

    public static void startActivity(Context context, String type) {
        context.startActivity(new Intent(context, OrderDoneActivity.class).putExtra("type", type));
    }
}
