/*
 * Runs entrance animations on arrays of views and toggles their visibility. Each animating method
 * fades views in from transparent and slides them down into place. myanimation uses view
 * animations, mypropertyAnimation starts one property animator per view together, and
 * mynewpropertyAnimation staggers four property animators. changeviseable shows or hides a whole
 * array.
 */
package com.vivo.sda.maintenance;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class Maintenance {
    private Context mcontext;
    public Maintenance(Context context) {
        mcontext = context;
    }
    public void myanimation(View[] mView){

        Animation mFadeIn = new AlphaAnimation(0, 1);

        // Starts the view 1000 pixels above its laid-out position and ends at its own position.
        Animation mMoveIn  = new TranslateAnimation(0, 0, -1000, 0);
        mMoveIn.setInterpolator(new android.view.animation.BounceInterpolator());

        // false lets each child keep its own interpolator, so only the slide bounces. The 1000 ms
        // duration set here is pushed down to both children.
        AnimationSet mEnterAnimation = new AnimationSet(false);
        mEnterAnimation.addAnimation(mFadeIn);
        mEnterAnimation.addAnimation(mMoveIn);
        mEnterAnimation.setDuration(1000);

        // The same AnimationSet instance is started on every view, so all of them move in step.
        for( int i = 0; i < mView.length; i++){
            mView[i].startAnimation(mEnterAnimation);
            mView[i].setVisibility(View.VISIBLE);
        }
    }
    public void mypropertyAnimation(View[] myView){

        for( int i = 0; i < myView.length; i++) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f,1f);
            PropertyValuesHolder Ytranslate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,-300,0);
            
            ObjectAnimator maintenanceMenuAnimator=ObjectAnimator.ofPropertyValuesHolder(myView[i],alpha, Ytranslate);
            // All views run at once for 200 ms, each starting 300 pixels higher and fully
            // transparent.
            maintenanceMenuAnimator.setDuration(200);
            maintenanceMenuAnimator.setInterpolator(new android.view.animation.BounceInterpolator());
            maintenanceMenuAnimator.start();
            myView[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs at least four views: only indexes 0 to 3 are animated, yet every view is first set to
     * alpha 0, so a fifth or later view stays transparent.
     */
    public void mynewpropertyAnimation(View[] mView){

        for(int i=0;i<mView.length;i++){
            // Zeroing alpha up front keeps views that are waiting on a start delay from showing at
            // full opacity before their animator begins.
            mView[i].setAlpha(0);
        }

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f,1f);
        PropertyValuesHolder Ytranslate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,-300,0);

        ObjectAnimator maintenanceMenuAnimator0=ObjectAnimator.ofPropertyValuesHolder(mView[0],alpha,Ytranslate);
        ObjectAnimator maintenanceMenuAnimator1=ObjectAnimator.ofPropertyValuesHolder(mView[1],alpha,Ytranslate);
        ObjectAnimator maintenanceMenuAnimator2=ObjectAnimator.ofPropertyValuesHolder(mView[2],alpha,Ytranslate);
        ObjectAnimator maintenanceMenuAnimator3=ObjectAnimator.ofPropertyValuesHolder(mView[3],alpha,Ytranslate);

        // The delays stagger the four views 100 ms apart.
        maintenanceMenuAnimator0.setStartDelay(0);
        maintenanceMenuAnimator1.setStartDelay(100);
        maintenanceMenuAnimator2.setStartDelay(200);
        maintenanceMenuAnimator3.setStartDelay(300);
        
        AnimatorSet animatorSet=new AnimatorSet();
        // AnimatorSet.setDuration gives each child 300 ms, while their start delays remain, so
        // view 3 animates from 300 ms to 600 ms.
        animatorSet.setDuration(300);
        animatorSet.playTogether( maintenanceMenuAnimator0, maintenanceMenuAnimator1, maintenanceMenuAnimator2, maintenanceMenuAnimator3);
        // Visibility is not changed here, so the views must already be visible, for example
        // through changeviseable(true, ...).
        animatorSet.start();
    }

    /**
     * false uses INVISIBLE, which keeps each view's layout space, unlike GONE.
     */
    public void changeviseable(boolean vivi,View[] mView){
        if(vivi==true){
            for(int i=0;i<mView.length;i++){
                mView[i].setVisibility(View.VISIBLE);
            }
        }else {
            for(int i=0;i<mView.length;i++){
                mView[i].setVisibility(View.INVISIBLE);
            }
        }
    }
}
