/*
 * Shows a six-digit one-time password on six number wheels and counts down a 60-second refresh
 * cycle. The seed is TimeUtil's current time followed by the "name" extra. OTPUtil hashes it, and
 * the first six characters of the password set the wheels. A daemon Timer ticks every second on
 * its own thread and posts messages to CustomHandler. The handler updates the countdown text and
 * progress bar on the main thread and, at zero, calls resetOTP to scroll the wheels to the new
 * code. count is shared by both threads.
 */
package com.renrirex.otp.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.otp.timesync.security.OTPUtil;
import com.renrirex.otp.timesync.security.TimeUtil;
import com.renrirex.wheel.widget.NumericWheelAdapter;
import com.renrirex.wheel.widget.OnWheelChangedListener;
import com.renrirex.wheel.widget.OnWheelScrollListener;
import com.renrirex.wheel.widget.WheelView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * 功能说明：按照baoSight的项目要求，对基础数据和控件初始化
 * </pre> 
 */
public class MainActivity extends ActivityWrapper {
    private static final String FIX = "";
    private static final int TIMER_RUNNING = 0;
    private static final int TIMER_OVER = 1;
    private static final int TIMER_RESET = 2;
    /**
     * User name from the login intent. If the extra is missing this becomes null, and the seed
     * then ends in the text "null".
     */
    private String key = "";
    private Timer timer = null;
    /**
     * Seconds left in the cycle. It is decremented on the timer thread and reset to MAXTIME on the
     * main thread.
     */
    private int count = 0;
    private static final int MAXTIME = 60;
    private TextView textTime = null;
    private ProgressBar mProgBar = null;
    public Button mBtnRest;
    public Button mBtnHome;
    private Message message;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.passw_layout);
        mProgBar = (ProgressBar) findViewById(R.id.probar);
        mProgBar.setVisibility(View.VISIBLE);

        mBtnRest = (Button) findViewById(R.id.btn_rest);
        mBtnHome = (Button) findViewById(R.id.btn_home);
        mBtnRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnRest.setEnabled(false);
                Toast.makeText(MainActivity.this, "开始校准...", Toast.LENGTH_SHORT)
                        .show();
                // SyncNTP gets this activity and the argument 10000. Nothing in this class enables
                // mBtnRest again.
                new SyncNTP(MainActivity.this).execute(10000);
            }
        });
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without finishing this one.
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, LoginActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // key must be set before initOTP, which reads it into the seed.
        key = getIntent().getStringExtra("name");
        initOTP();

        textTime = (TextView) findViewById(getResources().getIdentifier(
                "otp_refer", "id", getPackageName()));
        textTime.setText(getTimerContent(String.valueOf(MAXTIME)));
    }

    /**
     * 初始化OTP密码
     */
    public void initOTP() {
        // Restarts the countdown value for a freshly generated code.
        count = MAXTIME;
        String currentTime = TimeUtil.getCurrentTime();
        String seed = currentTime + this.key;
        try {
            String hash = OTPUtil.genHash(seed);
            String otp = OTPUtil.genPassword(hash);
            // Each wheel gets one character parsed as a digit; for example, "482915" sets the
            // wheels to 4, 8, 2, 9, 1, 5. A non-digit or a code shorter than six throws, is caught
            // below, and leaves the remaining wheels unset.
            initWheel(R.id.passw_1, Integer.valueOf(otp.substring(0, 1)));
            initWheel(R.id.passw_2, Integer.valueOf(otp.substring(1, 2)));
            initWheel(R.id.passw_3, Integer.valueOf(otp.substring(2, 3)));
            initWheel(R.id.passw_4, Integer.valueOf(otp.substring(3, 4)));
            initWheel(R.id.passw_5, Integer.valueOf(otp.substring(4, 5)));
            initWheel(R.id.passw_6, Integer.valueOf(otp.substring(5, 6)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新设置OTP密码
     */
    private void resetOTP() {
        String currentTime = TimeUtil.getCurrentTime();
        String seed = currentTime + this.key;
        try {
            String hash = OTPUtil.genHash(seed);
            String otp = OTPUtil.genPassword(hash);
            // Unlike initOTP, this scrolls the existing wheels so the change is animated. It
            // leaves count alone; the handler resets it.
            setWheelVale(R.id.passw_1, Integer.valueOf(otp.substring(0, 1)));
            setWheelVale(R.id.passw_2, Integer.valueOf(otp.substring(1, 2)));
            setWheelVale(R.id.passw_3, Integer.valueOf(otp.substring(2, 3)));
            setWheelVale(R.id.passw_4, Integer.valueOf(otp.substring(3, 4)));
            setWheelVale(R.id.passw_5, Integer.valueOf(otp.substring(4, 5)));
            setWheelVale(R.id.passw_6, Integer.valueOf(otp.substring(5, 6)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTimer only builds a timer when none exists, so repeated resumes never start a
        // second one. The timer is not stopped in onPause.
        resumeTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no more ticks are posted after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 生成计时器的提示文字
     * 
     * @param count
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder getTimerContent(String count) {
        SpannableStringBuilder word3 = new SpannableStringBuilder();
        String two = "  ";
        // Both branches start with two spaces, and a single digit gets two more. For example, "45"
        // becomes "  45" and "9" becomes "    9".
        if (count.length() > 1) {
            two += count;
        } else {
            String zero = "  " + count;
            two += zero;
        }
        String three = "  秒后刷新";
        String one = "密码将在";
        int start = 0;
        // Span ranges follow the appended lengths, so each of the three pieces is styled
        // separately. With count "45": 0–4 for the prefix, 4–8 for the number, 8–14 for the
        // suffix.
        int end = one.length();

        word3.append(one);
        word3.setSpan(new AbsoluteSizeSpan(20, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + two.length();
        word3.append(two);
        word3.setSpan(new AbsoluteSizeSpan(24, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Opaque ARGB colour for the number only; the prefix and suffix stay black.
        word3.setSpan(new ForegroundColorSpan(0xFF006994), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + three.length();
        word3.append(three);
        word3.setSpan(new AbsoluteSizeSpan(20, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new ForegroundColorSpan(Color.BLACK), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word3.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return word3;
    }

    /**
     * 更新界面上显示的密码
     */
    private void updateStatus() {
        // Shows the digits the wheels currently display, not the generated otp string directly.
        TextView text = (TextView) this.findViewById(R.id.pwd_status);
        text.setText(this.getAllCode());
    }

    private void initWheel(int id, int num) {
        final WheelView wheel = getWheel(id);
        // The 0–9 adapter makes a wheel's item index equal to its digit. Cyclic lets the wheel
        // wrap from 9 to 0.
        wheel.setAdapter(new NumericWheelAdapter(0, 9));
        wheel.setCurrentItem(num);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * 根据id获取wheel
     * 
     * @param id
     * @return WheelView
     */
    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    /**
     * 根据id来设置wheel的值.
     * 
     * @param id
     *            wheel的id
     * @param num
     *            调整到的值
     */
    private void setWheelVale(int id, int num) {
        WheelView wheel = getWheel(id);
        // Scrolls by the signed difference, so moving from 7 to 2 scrolls by -5; no call is made
        // when the digit is unchanged.
        int t = wheel.getCurrentItem();
        if (t != num) {
            wheel.scroll((num - t), 500);
        }
    }

    /**
     * 获取wheel值得组合
     * 
     * @return String 返回六位数字密码
     */
    private String getAllCode() {
        // Works because each item index is the digit itself, starting at 0.
        WheelView wheel1 = getWheel(R.id.passw_1);
        WheelView wheel2 = getWheel(R.id.passw_2);
        WheelView wheel3 = getWheel(R.id.passw_3);
        WheelView wheel4 = getWheel(R.id.passw_4);
        WheelView wheel5 = getWheel(R.id.passw_5);
        WheelView wheel6 = getWheel(R.id.passw_6);
        String num1 = wheel1.getCurrentItem() + "";
        String num2 = wheel2.getCurrentItem() + "";
        String num3 = wheel3.getCurrentItem() + "";
        String num4 = wheel4.getCurrentItem() + "";
        String num5 = wheel5.getCurrentItem() + "";
        String num6 = wheel6.getCurrentItem() + "";
        return num1 + num2 + num3 + num4 + num5 + num6;
    }

    /**************** 这段码解决了用户滑动wheel时候影响更新状态的BUG ************************/
    private boolean wheelScrolled = false;
    /**
     * While a wheel is scrolling, wheelScrolled suppresses the per-step updates from
     * changedListener. One updateStatus call runs when scrolling stops.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                updateStatus();
            }
        }
    };
    /**
     * Created when the activity is constructed, on the main thread, so handleMessage runs there.
     */
    private Handler handler = new CustomHandler(this);

    /**
     * 计时器，控制密码生成周期时间
     */
    private void resumeTimer() {
        if (timer == null) {
            count = MAXTIME;
            // Daemon thread, so it cannot keep the process alive on its own.
            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    onTimer();
                }
            };
            // Zero delay and a 1000 ms period, so the first tick fires at once and shows 59.
            timer.schedule(task, 0, 1 * 1000);
        }
    }

    /**
     * Runs on the timer thread. The pre-decrement means count 1 sends arg1 0 as TIMER_OVER, and
     * all higher values send TIMER_RUNNING.
     */
    private void onTimer() {
        message = new Message();
        message.arg1 = --count;
        message.what = TIMER_RUNNING;
        if (count <= 0) {
            message.what = TIMER_OVER;
        }
        handler.sendMessage(message);
    }

    /**
     * 解决内存泄露的类
     */
    static class CustomHandler extends Handler {
        // 定义弱引用实例
        WeakReference<MainActivity> mActivity;

        CustomHandler(MainActivity activity) {
            // A weak reference, so queued timer messages do not keep the activity reachable.
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity theActivity = mActivity.get();
            switch (msg.what) {
            case TIMER_RUNNING:
                theActivity.textTime.setText(theActivity
                        .getTimerContent(String.valueOf(msg.arg1)));
                // Integer arithmetic: arg1 59 gives 100 - 98 = 2, and arg1 30 gives 50.
                theActivity.mProgBar.setProgress(100 - msg.arg1 * 100 / MAXTIME);
                break;
            case TIMER_OVER:
                // Generates the next code and resets count to 60. The text shows 0 and the bar is
                // full until the next tick brings 59.
                theActivity.resetOTP();
                theActivity.count = MAXTIME;
                theActivity.textTime.setText(theActivity
                        .getTimerContent(String.valueOf(msg.arg1)));
                theActivity.mProgBar.setProgress(100 - msg.arg1 * 100 / MAXTIME);
                break;
            case TIMER_RESET:
                // resumeTimer does nothing while a timer already exists.
                theActivity.resumeTimer();
                break;
            }
            super.handleMessage(msg);
        }
    }
}
