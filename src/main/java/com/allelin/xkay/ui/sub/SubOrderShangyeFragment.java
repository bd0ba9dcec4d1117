/*
 * Shows an order tab whose waiting, in-progress and finished entries open their activities with
 * "1" as the second argument, where SubOrderFragment passes an empty string. onCreateView
 * registers the fragment as listener for those three views. onResume switches between the entries
 * and a sign-in prompt based on AppContext's operator, checked again each time the tab resumes.
 */
package com.allelin.xkay.ui.sub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.ui.base.BaseFragment;
import com.allelin.xkay.ui.order.doing.OrderDoingActivity;
import com.allelin.xkay.ui.order.done.OrderDoneActivity;
import com.allelin.xkay.ui.order.wait.OrderWaitActivity;

/**
 *  订单-商业Fragment
 */
public class SubOrderShangyeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * llHasData holds the order entries, and llNotLogin the prompt shown when no operator is set.
     */
    private LinearLayout llHasData, llNotLogin;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_sub_order_shangye, container, false);
        llHasData = (LinearLayout) view.findViewById(R.id.id_ll_hasData);
        llNotLogin = (LinearLayout) view.findViewById(R.id.id_ll_notlogin);
        // Only these three entries get the fragment as their click listener; the create-order id
        // gets none here.
        view.findViewById(R.id.id_ll_waitdo_order).setOnClickListener(this);
        view.findViewById(R.id.id_ll_doing_order).setOnClickListener(this);
        view.findViewById(R.id.id_ll_tabledone).setOnClickListener(this);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE keeps llHasData's space in the layout. Once an operator is set, the entries
        // show again.
        if(AppContext.getInstance().getOperator() == null){
            llHasData.setVisibility(View.INVISIBLE);
            llNotLogin.setVisibility(View.VISIBLE);
        }else{
            llHasData.setVisibility(View.VISIBLE);
            llNotLogin.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_add_tables:
                break;
            case R.id.id_ll_waitdo_order:
                OrderWaitActivity.startActivity(getContext(), "1");
                break;
            case R.id.id_ll_doing_order:
                OrderDoingActivity.startActivity(getContext(), "1");
                break;
            case R.id.id_ll_tabledone:
                OrderDoneActivity.startActivity(getContext(), "1");
                break;
            default:break;
        }
    }
}
