/*
 * Renders the account tab and handles its actions. The tab offers a login row, a points and
 * sign-in area, and links to the profile, points, feedback, password, sharing and "more" screens.
 * The current operator comes from AppContext, and updateLoginUI switches the layout between the
 * signed-out and signed-in states. isLogin guards the screens that need an operator. Network calls
 * (sign-in, and the profile update after a login) run on plain threads that post a Message to
 * mHandler, so the views are changed on the handler's thread. Message code LOGIN also triggers
 * logout, which clears the operator, stops two services, wipes the saved credentials and finishes
 * the host activity.
 */
package com.allelin.xkay.ui.sub;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.bean.server.AppVersionResp;
import com.allelin.xkay.core.bean.server.DataUrlResp;
import com.allelin.xkay.core.bean.server.SignupResp;
import com.allelin.xkay.core.net.Domain;
import com.allelin.xkay.ui.MainActivity;
import com.allelin.xkay.ui.base.BaseFragment;
import com.allelin.xkay.ui.order.more.MeMoreActivity;
import com.allelin.xkay.ui.order.more.ModifyPasswordActivity;
import com.allelin.xkay.ui.order.more.PersonalInfoActivity;
import com.allelin.xkay.ui.order.more.PointsActivity;
import com.allelin.xkay.ui.order.more.SuggestionActivity;
import com.allelin.xkay.ui.service.NewAppointedService;
import com.allelin.xkay.ui.service.PositionService;
import com.allelin.xkay.ui.user.LoginActivity;
import com.allelin.xkay.utils.Constant;
import com.allelin.xkay.utils.Util;
import com.allelin.xkay.view.AddPointsPopupWindow;

public class SubMeFragment extends BaseFragment {

    /**
     * These views are looked up in onViewCreated and are null before it runs. updateLoginUI and
     * logout use them without a null check, so they need the view to exist.
     */
    private ScrollView scrollView;
    private LinearLayout loginLay;
    private LinearLayout hasLoginLay;
    private LinearLayout tellFriendsLay;
    private Button login;
    private TextView des;
    private TextView pointsDes;
    private Button sign;
    private TextView update;

    private boolean needUpdate=false;

    /**
     * Holds the operator being shown or acted on. The click and result paths that use it reload it
     * first, from AppContext or Util.getVender. The sign-in reply writes the new point total into
     * it.
     */
    private Vender mVender;

    /**
     * This value is both the request code for LoginActivity and the message code that triggers
     * logout.
     */
    private static final int LOGIN = 100;
    /**
     * Bound to the looper of the thread that constructs the fragment. It dispatches on msg.what: 1
     * toasts a URL string, 2 applies a SignupResp, 3 redraws the login layout, and LOGIN logs out.
     * Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                      String apkUrl = (String) msg.obj;
                    Toast.makeText(getActivity(), apkUrl, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    SignupResp resp = (SignupResp) msg.obj;
                    // On failure the server's reason is toasted and the local points are left
                    // unchanged.
                    if (resp.isSuccess()) {
                        // The tab may have been left before the reply came: getView() is then
                        // null, and only the points below are kept.
                        if (getView() != null) {
                            // Shows a "+2" points popup at the top centre of the me layout, offset
                            // 150 pixels down.
                            AddPointsPopupWindow addPopw = new AddPointsPopupWindow(getActivity(),
                                    "+2积分",R.color.yellow);
                            addPopw.showAtLocation((View) getView().findViewById(R.id.id_ll_me),
                                    Gravity.TOP| Gravity.CENTER_HORIZONTAL, 0, 150);
                        }

                        // The server's total replaces the local count, in the kept operator and
                        // in the one held by AppContext, so other screens read the new value.
                        mVender.setPoints(resp.getPoints());
                        Util.setVender(AppContext.getInstance(),mVender);
                        AppContext.getInstance().setOperator(mVender);
                        // The count is shown followed by 分, so 12 points becomes "12分".
                        pointsDes.setText(mVender.getPoints()+"分");
                    } else {
                        Toast.makeText(AppContext.getInstance(), resp.getReason(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Sent after the profile update that follows a login. The reply in msg.obj is
                    // not read; the layout is rebuilt from AppContext's operator.
                    updateLoginUI();
                    break;
                case LOGIN:
                    logout();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        loginLay = (LinearLayout) view.findViewById(R.id.id_lay_login);
        hasLoginLay = (LinearLayout) view.findViewById(R.id.id_lay_hasLogin);
        login = (Button) view.findViewById(R.id.id_btn_login);
        sign = (Button) view.findViewById(R.id.id_btn_sign);
        des = (TextView) view.findViewById(R.id.id_tv_des);
        update = (TextView) view.findViewById(R.id.id_tv_apk_update_des);
        tellFriendsLay = (LinearLayout) view.findViewById(R.id.id_btn_tell_friends);
        pointsDes = (TextView) view.findViewById(R.id.id_tv_points_des);


        // The version label is set to fixed text, not read from the installed package.
        update.setText("1.0");

        // Draws the signed-in or signed-out state once all views above are found.
        updateLoginUI();
    }

    /**
     * Decides the state from AppContext's operator alone. Signed out: the login row is clickable,
     * the profile block, sign button and share row are hidden, and the points text is blank.
     * Signed in: the login row is disabled, so clicks no longer open LoginActivity, and it shows
     * the name followed by 登录成功. The points text is not set in this branch; the sign-in reply
     * fills it in.
     */
    private void updateLoginUI() {
        mVender = AppContext.getInstance().getOperator();
        if (mVender == null) {
            loginLay.setEnabled(true);
            login.setText("立即登录");

            hasLoginLay.setVisibility(View.GONE);
            des.setText("10秒完成注册，开始品质生活之旅");
            pointsDes.setText("");

            sign.setVisibility(View.GONE);
            tellFriendsLay.setVisibility(View.GONE);

        } else {
            loginLay.setEnabled(false);
            login.setText(String.format("%s登录成功", mVender.getName()));

            hasLoginLay.setVisibility(View.VISIBLE);
            des.setText("开始品质生活之旅");

            sign.setVisibility(View.VISIBLE);
            tellFriendsLay.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the operator from the host MainActivity rather than from AppContext, so the host must
     * be a MainActivity or the cast throws. With an operator, it shows the points and the share
     * row, stores the installed versionName in ver, then fetches the server version on a worker
     * thread and posts it to mHandler.
     */
    private void updateUI() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mVender = ((MainActivity) activity).getCurrentOperator();
            if (mVender != null) {
                tellFriendsLay.setVisibility(View.VISIBLE);

                // For example, 30 points gives "30分".
                pointsDes.setText(String.format("%s分",String.valueOf(mVender.getPoints())));

                PackageManager packageManager=activity.getPackageManager();
                //获取packageinfo
                PackageInfo packageInfo=null;
                try {
                    packageInfo=packageManager.getPackageInfo(activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Without package info the method stops before ver is set or any request is sent.
                if(packageInfo==null){
                    Toast.makeText(activity,"获取本机APP版本信息失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                ver=packageInfo.versionName;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppVersionResp resp = Domain.getAppVersionName();
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = resp;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Receives every click bound below. The binding class routes each listed id here, and the
     * view's id selects the action.
     */
    @OnClick({R.id.id_lay_login, R.id.id_btn_sign, R.id.id_btn_personal_info, R.id.id_btn_tell_friends,
            R.id.id_btn_points, R.id.id_btn_suggestion_feedback, R.id.id_btn_apk_update, R.id.id_btn_more,
            R.id.id_btn_modify_password, R.id.id_btn_logout})
    public void doClick(View view) {
        Context context = view.getContext();
        switch (view.getId()) {
            case R.id.id_lay_login:
                Intent loginIntent = new Intent(context, LoginActivity.class);
                // The result comes back in onActivityResult under request code LOGIN.
                startActivityForResult(loginIntent,LOGIN);
                break;
            case R.id.id_btn_sign:
                //签到
                mVender = Util.getVender(context);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final SignupResp resp = Domain.signup(mVender);
                        System.gc();

                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = resp;
                        mHandler.sendMessage(msg);
                    }
                }).start();
                break;
            case R.id.id_btn_personal_info:
                if(isLogin()){
                    Intent personalInfoIntent = new Intent(context, PersonalInfoActivity.class);
                    startActivity(personalInfoIntent);
                }
                break;
            case R.id.id_btn_tell_friends:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                // The shared link is Constant.APP_SERVER_URL followed by Constant.UPDATE_URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("这是示例家政的下载地址，点击链接就可以下载了：%s%s", Constant.APP_SERVER_URL, Constant.UPDATE_URL));
                startActivity(Intent.createChooser(shareIntent,"分享"));
                break;
            case R.id.id_btn_points:
                if(isLogin()){
                    Intent pointsIntent = new Intent(context, PointsActivity.class);
                    startActivity(pointsIntent);
                }
                break;
            case R.id.id_btn_suggestion_feedback:
                if(isLogin()){
                    Intent suggestionIntent = new Intent(context, SuggestionActivity.class);
                    startActivity(suggestionIntent);
                }
                break;
            case R.id.id_btn_apk_update:
                // Always reports the app as current; no version check runs here.
                Toast.makeText(context, "已是最新版本",Toast.LENGTH_SHORT).show();
                break;
            case R.id.id_btn_more:
                Intent moreIntent = new Intent(context, MeMoreActivity.class);
                startActivity(moreIntent);
                break;
            case R.id.id_btn_modify_password:
                mVender = AppContext.getInstance().getOperator();
                // Unlike isLogin, this check uses the name, not the phone. It only toasts and
                // returns from doClick; it does not open LoginActivity.
                if (mVender == null || mVender.getName() == null || mVender.getName().length() == 0) {
                    Toast.makeText(context, "您还没有登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent modifyPasswordIntent = new Intent(context, ModifyPasswordActivity.class);
                startActivity(modifyPasswordIntent);
                break;
            case R.id.id_btn_logout:
                showLogoutDialog();
                break;
        }
    }



    /**
     * Only the positive button logs out. It posts LOGIN to mHandler from a new thread, so logout
     * itself runs on the handler's thread. The null negative listener just dismisses the dialog.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("确认信息")
                .setMessage("您忍心离开吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = LOGIN;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Holds the installed versionName once updateUI reads it; empty until then.
     */
    private String ver="";
    /**
     * Clears the operator first, so AppContext is signed out even when no activity is attached.
     * With an activity, it stops the position and new-order services, turns off both service
     * flags, and blanks the saved phone and password in the "config" preferences. It then scrolls
     * to the top and finishes the host.
     */
    private void logout() {
        AppContext.getInstance().setOperator(null);

        FragmentActivity activity = getActivity();
        if (activity != null) {

            Intent i = new Intent(activity, PositionService.class);

            SharedPreferences settings = activity.getSharedPreferences("config", Context.MODE_PRIVATE);

            //停止发送巡检数据Service
            activity.stopService(i);
            //停止发送新接单信息client and server Service
            activity.stopService(new Intent(activity, NewAppointedService.class));

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("position_report", false);
            editor.putBoolean("new_appointed", false);
            editor.putString("login_phone", "");
            editor.putString("login_password", "");
            // commit writes synchronously, so the cleared credentials are stored before finish()
            // runs.
            editor.commit();
            scrollView.scrollTo(0,0);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the LoginActivity started with LOGIN is handled; a
        // cancelled login leaves the tab as it was.
        if (requestCode == LOGIN && resultCode == Activity.RESULT_OK) {
            // 更新登录按钮信息
            mVender = Util.getVender(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DataUrlResp resp = Domain.updateInfo(mVender,false);
                    System.gc();

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = resp;
                    mHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * Returns true only if AppContext holds an operator with a non-empty phone. Otherwise it opens
     * LoginActivity with request code LOGIN and returns false, so callers simply skip their
     * navigation.
     */
    private boolean isLogin() {
        mVender = AppContext.getInstance().getOperator();
        if (mVender == null || mVender.getPhone() == null || mVender.getPhone().length() == 0) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(loginIntent,LOGIN);
            return false;
        }
        return true;
    }

}
