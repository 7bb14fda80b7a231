/*
 * Custom layout for a tap-to-start panel with a spinning ring and an ArcProgress score dial. After
 * inflation it looks up its child images by id and the first ArcProgress below it, and it forwards
 * panel taps to a ClickListener while clicks are enabled. startAnimation grows the back panel,
 * then runRingAnimation fades the ring in and spins it for up to two minutes. stopAnimation slows
 * the spin, fades the ring out and shrinks the panel back. updateScores counts the dial up one
 * step every 50 ms toward a target, on the UI thread.
 */
package com.vivo.sda.cloud;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.sda.R;
import com.vivo.sda.ui.progressbar.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

public class RotationAnimation extends RelativeLayout implements View.OnClickListener{
    
    private final String TAG= "RotationAnimation";
    
    private final boolean DBG = false;
    
    private Context mContext = null;
    
    private ClickListener mListener = null;
    
    /**
     * False until onFinishInflate has wired the views, so taps before that are ignored.
     */
    private boolean mCanClick = false;

    private ImageView mRotatePanelBack = null;
    private ImageView mRotateCircle = null;//not used.
    private ImageView mRotateRing = null;
    private ImageView mRotatePanel = null;
    public ArcProgress  mprogress = null;
    private ObjectAnimator mRotateRingAnimator = null;
    private ObjectAnimator mCircleAnimator = null;

    /**
     * 100 full turns over 120000 ms; after the interpolator's slow start this is 300 degrees per
     * second.
     */
    private static final float RING_ROTATION_TOTAL_DEGREE = 360.0f*100;
    private static final int RING_ROTATION_TIME = 120000;//2min.

    private static final float SCALE_FACTOR = 1.17f;
    private static final int CIRCLE_SCALE_TIME = 400;

    private static final float DECELERATE_DEGREE = 540.0f;
    private static final int DECELERATE_DURATION = 1500;

    private static final int  CIRCLE_ANIMATION_TIME = 4000;

    public RotationAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRotatePanelBack = (ImageView) findViewById(R.id.rotate_panel_back); //the Panel@buttom  background
        mRotateRing = (ImageView) findViewById(R.id.rotate_ring);//the Ring
        mRotatePanel = (ImageView) findViewById(R.id.rotate_panel);//the Panel@middle    /blue circle
        // The layout must contain the ring, the panel and an ArcProgress descendant; otherwise the
        // calls below fail on a null view.
        mprogress = findArcProgress(this);

        mRotatePanel.setOnClickListener(this);

        mRotateRing.setAlpha(0.0f);//hide the blue ring at start

        // updateScores only counts up, so the dial stays at 100 unless its progress is first
        // lowered through the public mprogress field.
        mprogress.setProgress(100);
        mprogress.setBottomText(mContext.getResources().getString(R.string.cloud_inspect_click_inspect));
        mprogress.setSuffixText(mContext.getResources().getString(R.string.cloud_inspect_report_percent));

        mCanClick = true;
    }

    /**
     * Searches depth-first in child order, starting with the view itself, and returns the first
     * ArcProgress found or null when there is none.
     */
    private ArcProgress findArcProgress(View view) {
        if (view instanceof ArcProgress) {
            return (ArcProgress) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ArcProgress found = findArcProgress(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void enableClick(){
        mCanClick = true;
    }

    public void disableClick(){
        mCanClick = false;
    }

    public void setClickListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rotate_panel) {
            if ( mCanClick && mListener != null){
                mListener.doOptimizeWorks();
            }
        }
    }

    //stop the animation running forever
    public void stopAnimation() {
        // Skipped if runRingAnimation never ran; the fade-out and panel shrink below still play.
        if (mRotateRingAnimator != null) {
            mRotateRingAnimator.cancel();
            // The running spin is cancelled and the same animator reused for 540 more degrees from
            // the current angle over 1500 ms with deceleration, so the ring coasts to a stop.
            mRotateRingAnimator.setFloatValues(mRotateRing.getRotation(), mRotateRing.getRotation() + DECELERATE_DEGREE);
            mRotateRingAnimator.setDuration(DECELERATE_DURATION);
            mRotateRingAnimator.setRepeatCount(0);
            mRotateRingAnimator.setInterpolator(new DecelerateInterpolator());
            mRotateRingAnimator.start();
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(mRotateRing, "alpha", 1.0f, 0.0f);
        // The fade-out starts after (1500 / 10) * 6 = 900 ms and lasts 600 ms, so the ring
        // vanishes as the 1500 ms slowdown ends.
        animator.setStartDelay((DECELERATE_DURATION / 10)*6);
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The back panel is set to 1.17 at the start and shrinks to 1.0 over 400 ms,
                // reversing startAnimation.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleX", SCALE_FACTOR, 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleY", SCALE_FACTOR, 1.0f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(CIRCLE_SCALE_TIME);
                set.play(scaleXAnimator).with(scaleYAnimator);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {}

                    @Override
                    public void onAnimationCancel(Animator animation) {}
                });
                set.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.start();
    }

    public void startAnimation() {
        // The back panel grows from 1.0 to 1.17 on both axes over 400 ms; the ring appears and
        // spins only after that ends.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleX", 1.0f, SCALE_FACTOR);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mRotatePanelBack, "scaleY", 1.0f, SCALE_FACTOR);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(CIRCLE_SCALE_TIME);
        set.play(scaleXAnimator).with(scaleYAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                runRingAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        set.start();
    }

    protected void runRingAnimation() {
        // 显示圆环
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRotateRing, "alpha", 0.0f, 1.0f);
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // 显示数字打分
                if(mListener != null){
                    mListener.doScoreWorks();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        animator.start();

        // rotate
        mRotateRingAnimator = ObjectAnimator.ofFloat(mRotateRing, "rotation",
                mRotateRing.getRotation(), mRotateRing.getRotation() + RING_ROTATION_TOTAL_DEGREE);
        mRotateRingAnimator.setDuration(RING_ROTATION_TIME);
        mRotateRingAnimator.setInterpolator(new myAccelerateInterpolator());
        mRotateRingAnimator.start();
    }
    
    private class myAccelerateInterpolator implements Interpolator {

        public myAccelerateInterpolator() {
        }
        
        @Override
        public float getInterpolation(float input) {
            // For the first 2000 ms (input below 1/60) progress is 12 * input squared, and after
            // that it is linear. At input 0.01, 1.2 s in, this gives 0.0012, or 43.2 of the 36000
            // degrees.
            float result = (RING_ROTATION_TIME * input < RING_ROTATION_TIME/60) ? 
                                (input * 12 * input) : input;
            return result;
        }
    }
    
    private Timer timer;
    private TimerTask timertask;

    public void updateScores(final int score) {
        // Ticks start at once and repeat every 50 ms on the timer's own thread, and each tick hops
        // to the UI thread, so mContext must be an Activity; going from 40 to a score of 80 takes
        // 40 ticks, about 2 s.
        timer = new Timer();
        timertask = new TimerTask() {

            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Raises the dial by 1 until it reaches score. When progress is already at
                        // or above score, the tick cancels the timer instead, so the dial never
                        // moves down.
                        if(mprogress.getProgress() < score)
                            mprogress.setProgress(mprogress.getProgress() +1);
                        else
                            cleanSendTimerTask();
                    }
                });
            }
        };
        timer.schedule(timertask, 0, 50);
    }

    /**
     * Cancels and clears both the task and its timer; the null checks make a repeated call do
     * nothing.
     */
    private void cleanSendTimerTask() {
        if(timertask !=null) {
            timertask.cancel();
            timertask = null;
        }
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * doOptimizeWorks is called on an enabled panel tap, and doScoreWorks when the ring has faded
     * in.
     */
    public interface ClickListener{
        void doOptimizeWorks();
        void doScoreWorks();
    }

    boolean test = true;

}
