/*
 * Shows one service order, fetched from the server by the id passed in the launching intent, and
 * walks the worker through starting and finishing it. A local OrderProcess row, read through
 * getOrderProcessTemp, holds an order_state number that decides what each Start or Finish click
 * does. Background threads do the network, time and database work, then post numbered messages to
 * mHandler, which updates that state and the screen on the main thread. Camera, recording and
 * health-data screens return through onActivityResult, which saves their output locally before the
 * flow moves on. updateUI redraws everything from the Order field.
 */
package com.allelin.xkay.ui.order.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.biz.OrderBizUtil;
import com.allelin.xkay.core.bean.Order;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.bean.server.DataUrlResp;
import com.allelin.xkay.core.bean.server.GetOrderByIdResp;
import com.allelin.xkay.core.bean.server.base.BaseResp;
import com.allelin.xkay.core.dbhelper.OrderDao;
import com.allelin.xkay.core.dbhelper.OrderProcess;
import com.allelin.xkay.core.net.Domain;
import com.allelin.xkay.ui.base.BaseActivity;
import com.allelin.xkay.ui.order.other.RecordActivity;
import com.allelin.xkay.ui.order.other.UploadHealthDataActivity;
import com.allelin.xkay.utils.BitmapUtils;
import com.allelin.xkay.utils.FileUtil;
import com.allelin.xkay.utils.MathUtil;
import com.allelin.xkay.utils.PhoneUtil;
import com.allelin.xkay.utils.TimeUtil;
import com.allelin.xkay.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayOrderDetailActivity extends BaseActivity {


    /**
     * Bound in onCreate; the layAccept, layStart and layFinish rows hold the buttons, and the
     * doStatus methods show at most one of them.
     */
    TextView type;
    TextView vendee;
    TextView phone;
    TextView phone2;
    TextView time;
    TextView timeEnd;
    TextView address;
    TextView note;
    TextView period;
    TextView status;
    ImageView pentagram1;
    ImageView pentagram2;
    ImageView pentagram3;
    ImageView pentagram4;
    ImageView pentagram5;
    TextView estimate;
    LinearLayout layAccept;
    LinearLayout layStart;
    LinearLayout layFinish;
    Button accept;
    Button refuse;
    Button start;
    Button finish;

    /**
     * Read from the "order" intent extra. Every local SQL fragment filters on this value, and it
     * is also the first server lookup key.
     */
    private String orderId;
    /**
     * Null until the first message 100 succeeds; updateUI does nothing until then. Later fetches
     * and handler cases replace it or change its status and times.
     */
    private Order order;
    private ProgressBar progress;
    private LinearLayout hasData;
    private LinearLayout noData;

    /**
     * Operator taken from AppContext in onCreate and passed to every Domain call that needs the
     * current vender.
     */
    private Vender mVender;

    /**
     * startActivityForResult request codes. mHandler's message codes are plain numbers of their
     * own.
     */
    public static final int WORK_PIC_START = 0;//开始作业照片
    public static final int WORK_PIC_MID = 1;//中间拍照
    public static final int WORK_PIC_FINISH = 2;//工作完成照片
    public static final int ESTIMATE_RECORD = 3;//录音评价
    public static final int UPLOAD_HEALTH_DATA = 4;//上传健康数据

    /**
     * Values captured by the photo, start and recording steps. Worker threads write them before
     * the matching orderDao update.
     */
    private String start_pic;
    private String done_pic;
    private long start_shooting_time;
    private long end_shoot_time;
    private long startwork_time;
    /**
     * Built in onCreate only to register the local row for orderId. Later state is read back
     * through orderDao, not from this object.
     */
    private OrderProcess orderProcess;
    private OrderDao orderDao;
    /**
     * Set by showComplete and read later by its worker thread, so the template must be assigned
     * before that thread starts.
     */
    private String format;
    private String record;

    /**
     * Constructed with no Looper while the activity is created, so it runs on the main thread.
     * Worker threads can therefore post here and let this code touch views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the spinner. showComplete sends this right before message 13, which hides
                // it again.
                case 0:
                    progress.setVisibility(View.VISIBLE);
                    break;
                // Shows a toast with msg.obj as a String. No code shown here sends it.
                case 1:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    break;
                // After the start photo is saved. State 4 lasts only until message 12 succeeds,
                // because the same worker sends 12 next and the queue keeps the order. Cancelling
                // after a failed save also lands here.
                case 3:
                    progress.setVisibility(View.GONE);
                    orderDao.updateData("order_state=4 where order_id ='"+sqlEscape(orderId)+"'");
                    Toast.makeText(getActivity(), "工作开始照片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // After the finish photo is saved, or its retake is cancelled. State 2 makes the
                // next Finish click ask for a voice recording.
                case 5:
                    progress.setVisibility(View.GONE);
                    orderDao.updateData("order_state=2 where order_id ='"+sqlEscape(orderId)+"'");
                    Toast.makeText(getActivity(), "工作结束照片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // Message 6 follows a saved recording; state 3 sends the next finish click to
                // showComplete. A recording that can't be read carries its reason, and state 2
                // stays, so the next click asks for the recording again.
                case 6:
                    progress.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        Toast.makeText(getActivity(), ((DataUrlResp) msg.obj).getReason(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    orderDao.updateData("order_state=3 where order_id ='"+sqlEscape(orderId)+"'");
                    Toast.makeText(getActivity(), "语音评价上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // Result of getOrderById, sent from onCreate and from submitHealthData. Success
                // swaps the empty layout for the detail layout and redraws. Failure shows the
                // reason and the empty layout instead.
                case 100:
                    progress.setVisibility(View.GONE);
                    GetOrderByIdResp resp = (GetOrderByIdResp) msg.obj;
                    if (resp.isSuccess()) {
                        hasData.setVisibility(View.VISIBLE);
                        BitmapUtils.hideLayout(noData);
                        order = resp.getOrder();
                        updateUI();
                    } else {
                        Toast.makeText(getActivity(), resp.getReason(), Toast.LENGTH_SHORT).show();
                        hasData.setVisibility(View.GONE);
                        BitmapUtils.showLayout(noData);
                    }
                    break;
                // Server reply to moving the order to status 3 after the start photo. On success
                // the stored vender earns 2 points and local state becomes 1. The in-memory order
                // is marked status 3 with start time now, so updateUI shows the Finish row.
                case 12:
                    progress.setVisibility(View.GONE);
                    BaseResp accountResp = (BaseResp) msg.obj;
                    if (!accountResp.isSuccess()) {
                        Toast.makeText(getActivity(), accountResp.getReason(), Toast.LENGTH_SHORT).show();
                    } else {//账户积分加2
                        Vender vender = Util.getVender(getActivity());
                        vender.setPoints(vender.getPoints()+2);
                        Util.setVender(getActivity(),vender);

                        orderDao.updateData("order_state=1 where order_id ='"+sqlEscape(orderId)+"'");

                        order.setStatusId(OrderBizUtil.getStatusId(3));
                        order.setTimeStart(System.currentTimeMillis());
                        updateUI();
                    }
                    break;
                // Sent only by showComplete after it writes state 5 locally. No server reply is
                // checked here. Points rise by 2, the order is marked status 5 with end time now,
                // and updateUI hides every action row.
                case 13:
                    progress.setVisibility(View.GONE);

                    Vender vender = Util.getVender(getActivity());
                    vender.setPoints(vender.getPoints()+2);
                    Util.setVender(getActivity(),vender);
                    orderDao.updateData("order_state=5 where order_id ='"+sqlEscape(orderId)+"'");
                    order.setStatusId(OrderBizUtil.getStatusId(5));
                    order.setTimeEnd(System.currentTimeMillis());
                    updateUI();
                    break;
                // Server reply to the Finish click in local state 1. Only on success does the
                // finish-photo prompt appear. On failure the state stays 1, so the next click
                // tries the server again.
                case 14:
                    progress.setVisibility(View.GONE);
                    BaseResp baseResp = (BaseResp) msg.obj;
                    if (!baseResp.isSuccess()) {
                        Toast.makeText(getActivity(), baseResp.getReason(), Toast.LENGTH_SHORT).show();
                    } else {
                        takeSuccPhoto();
                    }
                    break;
            }
        }
    };

    /**
     * Confirming opens the camera with WORK_PIC_FINISH, and onActivityResult saves the thumbnail.
     * Cancelling leaves local state at 1, so the whole server step repeats on the next Finish
     * click.
     */
    private void takeSuccPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示信息");
        builder.setMessage("工作完成前，需要拍摄工作完成照片，确认拍摄吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, WORK_PIC_FINISH);
            }
        });

        builder.create().show();
    }

    /**
     * Each call queries the database again, so click handlers see changes that worker threads have
     * just written. The result is -1 when there is no row for orderId.
     */
    private int getOrderProcessTemp(){
        OrderProcess temp = orderDao.queryById(orderId);
        if (temp != null) {
            return  temp.getOrder_state();
        }
        return -1;
    }

    // Escapes single quotes for values embedded in SQL string literals
    private static String sqlEscape(String value) {
        // For example, "a'b" becomes "a''b", so the quote can't end the literal early. Null stays
        // null, and String.format then writes the text "null" into the fragment.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_order_detail);

        // This row is hidden unconditionally, so the screen never offers time setting.
        findViewById(R.id.rl_time_set).setVisibility(View.GONE);
        AppContext appContext = (AppContext) getApplication();
        mVender = appContext.getOperator();
        orderId = getIntent().getStringExtra("order");

        // Registers a local progress row for this order before any click handler reads state
        // through getOrderProcessTemp.
        orderProcess = new OrderProcess();
        orderProcess.setOrder_id(orderId);
        orderDao = new OrderDao(this);
        orderDao.addOrder(orderProcess);

        hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
        noData = (LinearLayout) findViewById(R.id.id_ll_noData);
        progress = (ProgressBar) findViewById(R.id.progress);
        type = (TextView) findViewById(R.id.id_tv_order_detail_type);
        vendee = (TextView) findViewById(R.id.id_tv_order_detail_vendee);
        phone = (TextView) findViewById(R.id.id_tv_order_detail_vender_phone);
        phone2 = (TextView) findViewById(R.id.id_tv_order_detail_vender_phone2);
        time = (TextView) findViewById(R.id.id_tv_order_detail_time);
        timeEnd = (TextView) findViewById(R.id.id_tv_order_detail_time_end);
        address = (TextView) findViewById(R.id.id_tv_order_detail_address);
        note = (TextView) findViewById(R.id.id_tv_order_detail_note);
        period = (TextView) findViewById(R.id.id_tv_order_detail_period);
        status = (TextView) findViewById(R.id.id_tv_order_detail_status);
        pentagram1 = (ImageView) findViewById(R.id.id_iv_order_detail_level_1);
        pentagram2 = (ImageView) findViewById(R.id.id_iv_order_detail_level_2);
        pentagram3 = (ImageView) findViewById(R.id.id_iv_order_detail_level_3);
        pentagram4 = (ImageView) findViewById(R.id.id_iv_order_detail_level_4);
        pentagram5 = (ImageView) findViewById(R.id.id_iv_order_detail_level_5);
        estimate = (TextView) findViewById(R.id.id_tv_order_detail_estimate);
        layAccept = (LinearLayout) findViewById(R.id.id_ll_accept);
        layStart = (LinearLayout) findViewById(R.id.id_ll_start);
        layFinish = (LinearLayout) findViewById(R.id.id_ll_finish);
        accept = (Button) findViewById(R.id.id_btn_order_detail_accept);
        refuse = (Button) findViewById(R.id.id_btn_order_detail_refuse);
        start = (Button) findViewById(R.id.id_btn_order_detail_start);
        finish = (Button) findViewById(R.id.id_btn_order_detail_finish);

        phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        phone2.setPaintFlags(phone2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线

        hasData.setVisibility(View.GONE);
        BitmapUtils.hideLayout(noData);

        progress.setVisibility(View.VISIBLE);

        // The fetch runs off the main thread. The spinner stays up until message 100 arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetOrderByIdResp resp = Domain.getOrderById(mVender, orderId);
                sendMsg(mHandler, 100, resp);
            }
        }).start();

        // Both phone fields are underlined links that dial whatever text updateUI last put in
        // them.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhone(DisplayOrderDetailActivity.this, phone.getText().toString());
            }
        });
        phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhone(DisplayOrderDetailActivity.this, phone2.getText().toString());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws after returning from the camera, recorder or upload screen. Before the first
        // fetch finishes, order is null and this returns at once.
        updateUI();
    }

    private void updateUI() {
        if (order == null)
            return;
        vendee.setText(order.getVendeeName());
        phone.setText(order.getVendeePhone());
        phone2.setText(order.getVendeePhone2());
        type.setText(order.getProductName());
        // Both times are read as epoch milliseconds and shown in a fixed pattern, with
        // Locale.CHINA used for formatting.
        Date date = new Date(order.getTimeStart());
        Date date1 = new Date(order.getTimeEnd());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        time.setText(simpleDateFormat.format(date));
        timeEnd.setText(simpleDateFormat.format(date1));
        address.setText(order.getAddress());
        note.setText(order.getNote());

        // For example, with period 60 and actual 90, overTime is true and the text is
        // getTimeDes(90) followed by the overtime mark and getTimeDes(30). When actual is 0 the
        // previous text stays. The status branches below may blank it.
        long actual = order.getTimeEnd() - order.getTimeStart();
        boolean overTime = order.getPeriod() < actual;
        if (actual != 0)
            period.setText(String.format("%s%s", MathUtil.getTimeDes(actual),
                    overTime ? ", 超时" + MathUtil.getTimeDes(actual - order.getPeriod()) : ""));

        status.setText(order.getStatusDes());

        estimate.setText(order.getEstimate());

        int estimateLevel = order.getEstimateLevel();

        // Only fills stars up to estimateLevel and never sets one back. A level of 3 makes stars 1
        // to 3 solid, and 0 or less changes none.
        if (estimateLevel >= 5) {
            pentagram5.setImageResource(R.drawable.yellow_pentagram_solid);
        }
        if (estimateLevel >= 4) {
            pentagram4.setImageResource(R.drawable.yellow_pentagram_solid);
        }
        if (estimateLevel >= 3) {
            pentagram3.setImageResource(R.drawable.yellow_pentagram_solid);
        }
        if (estimateLevel >= 2) {
            pentagram2.setImageResource(R.drawable.yellow_pentagram_solid);
        }
        if (estimateLevel >= 1) {
            pentagram1.setImageResource(R.drawable.yellow_pentagram_solid);
        }

        // Status ids are strings from OrderBizUtil compared with equals. Statuses 2, 3 and 4 are
        // exclusive, while the local and status-6 checks below can still override the layout.
        String statusId = order.getStatusId();
        if (statusId == null) return;

        if (statusId.equals(OrderBizUtil.getStatusId(2))) {
            doStatus2();
        } else if (statusId.equals(OrderBizUtil.getStatusId(3))) {
            doStatus3();
        } else if (statusId.equals(OrderBizUtil.getStatusId(4))) {
            doStatus4();
        }

        // Local state 5, written by showComplete, hides all actions whatever the server status is.
        // Because it runs after the branch above, it overrides a Finish row that doStatus3 just
        // showed.
        if(getOrderProcessTemp() == 5){
            doStatus5();
        }

        // Applied last, so a finished order ends with stars and action rows hidden even if an
        // earlier branch changed them.
        if (statusId.equals(OrderBizUtil.getStatusId(6))) {
            doStatus6();
        }
    }

    /**
     * Leaves the period and estimate text, so a completed order still shows its duration and the
     * customer's comment.
     */
    private void doStatus6() {
        //已完成
        pentagram1.setVisibility(View.GONE);
        pentagram2.setVisibility(View.GONE);
        pentagram3.setVisibility(View.GONE);
        pentagram4.setVisibility(View.GONE);
        pentagram5.setVisibility(View.GONE);

        layAccept.setVisibility(View.GONE);
        layStart.setVisibility(View.GONE);
        layFinish.setVisibility(View.GONE);
    }

    /**
     * Like doStatus4, but the period text is kept, so the duration set by updateUI stays visible.
     */
    private void doStatus5() {
        estimate.setText("");
        pentagram1.setVisibility(View.GONE);
        pentagram2.setVisibility(View.GONE);
        pentagram3.setVisibility(View.GONE);
        pentagram4.setVisibility(View.GONE);
        pentagram5.setVisibility(View.GONE);

        layAccept.setVisibility(View.GONE);
        layStart.setVisibility(View.GONE);
        layFinish.setVisibility(View.GONE);
    }

    /**
     * Blanks period, estimate and stars and hides every action row, leaving no button to press.
     */
    private void doStatus4() {
        //工作完成，等待客户评价
        period.setText("");
        estimate.setText("");
        pentagram1.setVisibility(View.GONE);
        pentagram2.setVisibility(View.GONE);
        pentagram3.setVisibility(View.GONE);
        pentagram4.setVisibility(View.GONE);
        pentagram5.setVisibility(View.GONE);

        layAccept.setVisibility(View.GONE);
        layStart.setVisibility(View.GONE);
        layFinish.setVisibility(View.GONE);
    }

    /**
     * Shows only the Finish row. Its listener picks the next step from the local state each time
     * it is clicked.
     */
    private void doStatus3() {
        //作业中
        period.setText("");
        estimate.setText("");
        pentagram1.setVisibility(View.GONE);
        pentagram2.setVisibility(View.GONE);
        pentagram3.setVisibility(View.GONE);
        pentagram4.setVisibility(View.GONE);
        pentagram5.setVisibility(View.GONE);

        layAccept.setVisibility(View.GONE);
        layStart.setVisibility(View.GONE);
        layFinish.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on every updateUI, so only one is ever attached. Its
        // anonymous class also holds showComplete.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local state 1 means the start photo and server start went through, so the server
                // is asked to move the order to "3" first. Message 14 continues the flow.
                if(getOrderProcessTemp() == 1){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BaseResp resp = Domain.changeOrderStatus(mVender, order.getId(), "3");
                            sendMsg(mHandler, 14, resp);
                        }
                    }).start();

                }else{
                    // State 2 is set once the finish photo is saved. The recorder's result goes to
                    // ESTIMATE_RECORD, and a successful save sets state 3.
                    if(getOrderProcessTemp() == 2){
                        //拍完照之后才可以上传录音
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示信息")
                                .setMessage("工作完成前，需要录制语音评价，确认录制吗？")
                                .setPositiveButton("录制", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent1 = new Intent(getActivity(),RecordActivity.class);
                                        startActivityForResult(intent1,ESTIMATE_RECORD);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }else{
                        // Any other state, including 3 after a saved recording, goes to final
                        // confirmation. This branch also handles -1 and 4.
                        showComplete();
                    }
                }
            }

            // On confirmation a worker fetches the network time and writes workdone_time,
            // order_type 1 and order_state 5 in one update. Message 13 then refreshes the screen.
            private void showComplete() {
                format = "workdone_time=%s,order_type=%s,order_state=%s where order_id ='%s'";
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示：")
                        .setMessage("确定已经完成工作吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Network time fills workdone_time, so the value doesn't
                                        // come from the phone's clock.
                                        long netTime = TimeUtil.getNetTime();
                                        String s = String.format(format, netTime, 1, 5, sqlEscape(orderId));
                                        orderDao.updateData(s);

                                        // Both come from the same thread and are handled in order.
                                        // The spinner therefore shows and hides around message
                                        // 13's update.
                                        sendMsg(mHandler, 0, null);
                                        sendMsg(mHandler, 13, null);

                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }

        });
    }

    /**
     * Shows only the Start row. As in doStatus3, each updateUI attaches a new listener in place of
     * the old one.
     */
    private void doStatus2() {
        //已受理
        period.setText("");
        estimate.setText("");
        pentagram1.setVisibility(View.GONE);
        pentagram2.setVisibility(View.GONE);
        pentagram3.setVisibility(View.GONE);
        pentagram4.setVisibility(View.GONE);
        pentagram5.setVisibility(View.GONE);

        layAccept.setVisibility(View.GONE);
        layStart.setVisibility(View.VISIBLE);
        layFinish.setVisibility(View.GONE);
        // The logs read the in-memory orderProcess and a fresh local state. Only the local state
        // decides what happens.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("devlog","此处查询的图片为："+orderProcess.getStart_pic());
                Log.e("devlog","此处查询的状态为："+getOrderProcessTemp());

                // Any local state other than 0 makes the click do nothing, so the start step can't
                // repeat once the state has moved on.
                if (getOrderProcessTemp() == 0) {//等于0说明是第一次拍照,并且未上传数据,需要用户上传健康数据
                        final Activity activity = getActivity();
                // If any of the four health readings is above zero, the photo prompt appears.
                // Otherwise the worker must first upload or skip the readings, and the refetch
                // that follows decides whether the next click reaches the photo.
                if (order.getPressureLow() > 0 || order.getPressureHigh() > 0 || order.getSugarEmpty() > 0 || order.getSugarPlasma() > 0) {
                            new AlertDialog.Builder(activity)
                                    .setTitle("提示信息")
                                    .setMessage("开始工作前，需要拍摄开始工作照片，确认拍摄吗？")
                                    .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            startActivityForResult(intent, WORK_PIC_START);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            showUpload(activity);
                        }
                    }
            }

            // Both buttons record the start time through doBegin on a worker thread. Upload opens
            // the entry screen, whose result comes back as UPLOAD_HEALTH_DATA. Skip submits
            // placeholder readings itself.
            private void showUpload(final Context context) {
                new AlertDialog.Builder(context)
                        .setTitle("提示信息")
                        .setMessage("开始工作前，需要上传健康数据，确认上传吗？")
                        .setPositiveButton("上传", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // doBegin runs alongside the upload screen opening, so the start
                                // time is stamped when the worker chooses upload, before any data
                                // is entered.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doBegin();
                                    }
                                }).start();
                                // The customer phone and the order id as "pgdId" are passed to the
                                // upload screen.
                                Intent intent = new Intent(context, UploadHealthDataActivity.class);
                                intent.putExtra("customerPhone", order.getVendeePhone());
                                intent.putExtra("pgdId", order.getId());
                                startActivityForResult(intent, UPLOAD_HEALTH_DATA);
                            }
                        })
                        .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As on the upload path, doBegin fetches the time off the main
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doBegin();
                                    }
                                }).start();
                                // Every reading is set to 1, above the zero threshold of the
                                // health check, and sent to the server. If the refetched order
                                // returns them, the next Start click goes straight to the photo.
                                pl = 1;
                                ph = 1;
                                sp = 1;
                                se = 1;
                                // true means Domain.uploadHealthData also runs, because no entry
                                // screen collected the data.
                                submitHealthData(true);
                            }
                        })
                        .setNeutralButton("取消", null)
                        .create()
                        .show();
            }

            // Runs on a worker thread because it fetches network time. It also writes the order
            // number and customer phone into the local row with the start time.
            private void doBegin() {
                startwork_time = TimeUtil.getNetTime();

                String vendeePhone = order.getVendeePhone();
                String orderNum = order.getOrderNum();

                // Text values are quoted and escaped; the numeric time goes in bare.
                String s = String.format("startwork_time=%s,orderNum='%s',VendeePhone='%s' where order_id ='%s'", startwork_time, sqlEscape(orderNum), sqlEscape(vendeePhone), sqlEscape(orderId));
                orderDao.updateData(s);
            }


        });
    }

    /**
     * Handles the back icon. The caller receives the id and current status of the loaded order so
     * it can refresh. If nothing was loaded, the screen just closes with no result.
     */
    public void doClick(View view) {
        if (view.getId() == R.id.id_iv_back) {
            if (order != null) {
                Intent intent = new Intent();
                intent.putExtra("orderId", order.getId());
                intent.putExtra("statusId", order.getStatusId());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, recorder or upload screen changes nothing, so the local state stays
        // where it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case WORK_PIC_START:
                    progress.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A camera intent without an output file returns a small Bitmap in the
                            // "data" extra. That image is converted by BitmapUtils and saved
                            // locally.
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            start_pic = BitmapUtils.pic2String(bitmap, 100);
                            start_shooting_time = TimeUtil.getNetTime();

                            String s = String.format("start_shooting_time=%s, start_pic='%s' where order_id ='%s'", start_shooting_time, sqlEscape(start_pic), sqlEscape(orderId));
                            orderDao.updateData(s);
                            // The server status change happens only after the local save worked.
                            // Message 3 comes before 12, so state 4 is replaced by 1 when the
                            // server accepts.
                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 3, null);
                                if (order != null) {
                                    String statusId = OrderBizUtil.getStatusId(3);
                                    BaseResp resp = Domain.changeOrderStatus(mVender, order.getId(), statusId);
                                    sendMsg(mHandler, 12, resp);
                                }

                            } else {
                                // Dialogs can't be shown from the worker thread. Retake opens the
                                // camera again; cancel clears the captured values and still sends
                                // message 3.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("提示信息")
                                                .setMessage("图片保存失败，请选择")
                                                .setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        startActivityForResult(intent, WORK_PIC_START);
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // After cancel, the start_pic field is null, but
                                                        // nothing in this handler writes that to the row.
                                                        start_shooting_time = 0;
                                                        start_pic = null;
                                                        dialog.dismiss();
                                                        sendMsg(mHandler, 3, null);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                case WORK_PIC_FINISH:
                    progress.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same handling as the start photo, but saved to the end columns.
                            // Success only moves local state to 2, with no server call.
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            done_pic = BitmapUtils.pic2String(bitmap, 100);
                            end_shoot_time = TimeUtil.getNetTime();

                            String s = String.format("end_shooting_time=%s,done_pic='%s' where order_id ='%s'", end_shoot_time, sqlEscape(done_pic), sqlEscape(orderId));
                            orderDao.updateData(s);
                            // On success message 5 sets state 2, which makes the next Finish click
                            // ask for a voice recording.
                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 5, null);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("提示信息")
                                                .setMessage("图片保存失败，请选择")
                                                .setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        startActivityForResult(intent, WORK_PIC_FINISH);
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        end_shoot_time = 0;
                                                        done_pic = null;
                                                        dialog.dismiss();
                                                        sendMsg(mHandler, 5, null);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                // Missing extras read as 0. A reading of 0 is stored as is, so the health check
                // can fail again on the next Start click.
                case UPLOAD_HEALTH_DATA: {
                    pl = data.getDoubleExtra("pl", 0);
                    ph = data.getDoubleExtra("ph", 0);
                    sp = data.getDoubleExtra("sp", 0);
                    se = data.getDoubleExtra("se", 0);
                    // false skips the server upload here, since the entry screen received the
                    // phone and order id itself.
                    submitHealthData(false);
                    break;
                }
                case ESTIMATE_RECORD:
                    progress.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The recorder returns a file path. FileUtil reads the file into a
                            // string, which goes into the recording column.
                            String mp3Path = data.getStringExtra("mp3Path");
                            String encodeMP3Content = FileUtil.getFileContent(new File(mp3Path));
                            // A null result sends message 6 with a reason, which the handler shows
                            // without changing state. The next Finish click then asks for a
                            // recording again.
                            if (encodeMP3Content == null) {
                                sendMsg(mHandler, 6, new DataUrlResp("发送录音失败，请重新录制"));
                                return;
                            }
                            record = encodeMP3Content;

                            // The content is escaped like every other value before it goes into
                            // the literal.
                            String s = String.format("recording='%s' where order_id ='%s'", sqlEscape(record), sqlEscape(orderId));
                            orderDao.updateData(s);
                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 6, null);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("提示信息")
                                                .setMessage("录音保存失败，请选择")
                                                .setPositiveButton("重录", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), RecordActivity.class);
                                                        startActivityForResult(intent, ESTIMATE_RECORD);
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        end_shoot_time = 0;
                                                        done_pic = null;
                                                        dialog.dismiss();
                                                        sendMsg(mHandler, 5, null);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
            }
        }
    }

    /**
     * Health readings set by the upload result or the skip button, and read by submitHealthData.
     */
    private double pl;
    private double ph;
    private double sp;
    private double se;

    /**
     * Writes the four readings locally, uploads them only when upload is true, then refetches the
     * order. The redraw comes through message 100.
     */
    private void submitHealthData(final boolean upload) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mapping is pl to blood_low, ph to blood_hign, sp to blood_sugar and se to
                // heart_rate. The readings are written as doubles.
                String format = "blood_low=%s,blood_hign=%s,blood_sugar=%s,heart_rate=%s where order_id ='%s'";
                String s = String.format(format, pl, ph, sp, se, sqlEscape(orderId));
                orderDao.updateData(s);

                if (upload) {
                    Domain.uploadHealthData(order.getVendeePhone(), order.getId(), pl, ph, sp, se);
                }

                // Refetches by the order's own id rather than orderId. The redraw then uses
                // whatever readings the server now holds.
                GetOrderByIdResp resp = Domain.getOrderById(mVender, order.getId());
                sendMsg(mHandler, 100, resp);
            }
        }).start();
    }

    /**
     * A Message is built and queued on the given handler, so callers on any thread reach
     * handleMessage on that handler's thread in the order they sent.
     */
    private void sendMsg(Handler handler, int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
