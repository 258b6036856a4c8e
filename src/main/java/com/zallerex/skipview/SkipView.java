/*
 * A countdown "skip" control inflates two text views, styles them from XML attributes, and starts
 * a timer as soon as it is constructed. Each tick shows the whole seconds left, and when the timer
 * ends it calls the listener. Tapping the view cancels the timer and calls the listener at once.
 * Detaching the view from its window cancels the timer. A listener may be set after construction,
 * because the timer and the click handler read the field only when they fire.
 */
package com.zallerex.skipview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SkipView extends LinearLayout {
    private static final int DEFAULT_TIME = 3;
    private static final int ZERO_DISPLAY_TIME = 200;

    private CountDownTimer mTimer;
    private OnFinishListener mOnFinishListener;

    private TextView tvRemain;
    private TextView tvHint;
    /**
     * Countdown length in seconds, taken from the txtTime attribute or DEFAULT_TIME.
     */
    private int time;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    public SkipView(Context context) {
        this(context, null);
    }

    public SkipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        initLayout(context);
        // The order matters: initLayout must come first so the text views exist to be styled, and
        // applyAttrs must come before the timer is built because the timer length reads time.
        applyAttrs(context, attrs);

        // 启动倒计时，多留 200 毫秒用于显示 0
        mTimer = new CountDownTimer(time * 1000 + ZERO_DISPLAY_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With the default 3 s the total is 3200 ms, so ticks near 3200, 2200, 1200 and
                // 200 show 3, 2, 1 and 0.
                tvRemain.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (mOnFinishListener != null) {
                    mOnFinishListener.finish();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Its screen is gone, so the listener must not be called later.
        mTimer.cancel();
        super.onDetachedFromWindow();
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_skip_view, this);
        tvRemain = findViewById(R.id.tvRemain);
        tvHint = findViewById(R.id.tvHint);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap is ignored and the countdown keeps running.
                if (mOnFinishListener != null) {
                    // Cancelling first stops onFinish from calling the listener a second time.
                    mTimer.cancel();
                    mOnFinishListener.finish();
                }
            }
        });
    }

    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkipView);

        // 文字大小
        int txtSize = typedArray.getDimensionPixelSize(R.styleable.SkipView_txtSize, 0);
        // 0 is the fallback for an absent attribute, so in that case the layout's own size is
        // kept.
        if (txtSize != 0) {
            tvRemain.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        }
        // 文字颜色
        int color = typedArray.getColor(R.styleable.SkipView_txtColor, 0);
        if (color != 0) {
            tvRemain.setTextColor(color);
            tvHint.setTextColor(color);
        }
        // 文字
        String txtHint = typedArray.getString(R.styleable.SkipView_txtHint);
        if (txtHint != null) {
            tvHint.setText(txtHint);
        }
        // 总时间
        time = typedArray.getInt(R.styleable.SkipView_txtTime, DEFAULT_TIME);

        // Every attribute is read before this line, because the array must not be used after
        // recycling.
        typedArray.recycle();
    }

    public interface OnFinishListener {
        void finish();
    }
}
