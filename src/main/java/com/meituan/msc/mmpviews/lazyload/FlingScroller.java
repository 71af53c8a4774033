/*
 * Models a one-axis fling that slows along a precomputed spline. The static block samples two
 * cubic curves into 101-entry tables once per class load. fling(velocity) derives a duration and a
 * signed distance from the velocity, mFriction and a density-scaled coefficient, and records the
 * start time. getCurrVelocity then reads the slope of the position table at the elapsed fraction
 * of that duration. abort and reset zero this state and mark the fling finished.
 */
package com.meituan.msc.mmpviews.lazyload;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public class FlingScroller {

    /**
     * Evaluates to about 2.358 (ln 0.78 ≈ -0.2485 over ln 0.9 ≈ -0.1054); the distance and
     * duration formulas divide by it minus one, about 1.358.
     */
    public static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private static final float INFLEXION = 0.35f;
    private static final float END_TENSION = 0.84f;

    private static final int NB_SAMPLES = 100;
    public static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
    public static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];

    // Precomputes the sampled spline position and time curves by bisection.
    static {
        float x_min = 0.0f;
        float y_min = 0.0f;
        // x_min and y_min are not reset between samples: alpha rises with i and both cubics
        // increase on [0,1], so each new root lies above the previous one and the bisection can
        // start from there.
        for (int i = 0; i < NB_SAMPLES; i++) {
            final float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            float x, tx, coef;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * 0.175f + x * 0.35000002f) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5) break;
                if (tx > alpha) x_max = x;
                else x_min = x;
            }
            // SPLINE_POSITION[i] is the second cubic evaluated where the first cubic equals i/100;
            // SPLINE_TIME below swaps the roles of the two cubics.
            SPLINE_POSITION[i] = coef * ((1.0f - x) * 0.5f + x) + x * x * x;

            float y_max = 1.0f;
            float y, dy;
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                dy = coef * ((1.0f - y) * 0.5f + y) + y * y * y;
                if (Math.abs(dy - alpha) < 1E-5) break;
                if (dy > alpha) y_max = y;
                else y_min = y;
            }
            SPLINE_TIME[i] = coef * ((1.0f - y) * 0.175f + y * 0.35000002f) + y * y * y;
        }
        // The loop fills only indices 0 to 99, and getCurrVelocity reads index + 1, which can
        // reach 100.
        SPLINE_POSITION[NB_SAMPLES] = SPLINE_TIME[NB_SAMPLES] = 1.0f;

    }

    public float mStartDeceleration;

    public int mDuration;

    public float mStart;

    public int mVelocity;

    public long mStartTime;

    public float mDecelerationCoeff;

    /**
     * Current state of the animation.
     */
    public boolean mFinished;

    public float mFriction;

    public boolean mIsRunning;

    public final float mPhysicalCoeff;

    public FlingScroller(Context context) {
        mFriction = ViewConfiguration.getScrollFriction();
        mPhysicalCoeff = 160.0f * context.getResources().getDisplayMetrics().density;
        mStartDeceleration = toPhysicalForce(ViewConfiguration.getScrollFriction());
        mDecelerationCoeff = toPhysicalForce(END_TENSION);
    }

    public void abort() {
        mFinished = true;
        mIsRunning = false;
        mStart = 0;
        mDuration = 0;
        mVelocity = 0;
        mStartTime = 0;
    }

    public float getCurrVelocity() {
        if (mFinished) {
            return 0.0f;
        }

        final int timePassed = getElapsedTime();

        final float velocityCoef;
        // Example: mDuration 1000 and 250 ms elapsed give alpha 0.25 and index 25, so velocityCoef
        // is (SPLINE_POSITION[26] - SPLINE_POSITION[25]) * 100; at or past mDuration the index
        // reaches 100 and the result is 0.
        final float alpha = timePassed / (float) mDuration;

        final int index = (int) (NB_SAMPLES * alpha);
        if (index < NB_SAMPLES && index >= 0) {
            final float tInf = (float) index / NB_SAMPLES;
            final float tSup = (float) (index + 1) / NB_SAMPLES;
            final float dInf = SPLINE_POSITION[index];
            final float dSup = SPLINE_POSITION[index + 1];
            velocityCoef = (dSup - dInf) / (tSup - tInf);
        } else {
            velocityCoef = 0.0f;
        }
        // The slope is per unit of time fraction, so dividing by mDuration in ms and multiplying
        // by 1000 gives units of mVelocity per second.
        return velocityCoef * mVelocity / mDuration * 1000.0f;
    }

    public int getElapsedTime() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

    public void fling(float velocity) {
        mFinished = false;
        mIsRunning = true;
        mStart = velocity;

        mDuration = getSplineFlingDuration(velocity);
        // mVelocity receives the spline distance with the sign of velocity, while mStart keeps the
        // raw velocity.
        mVelocity = (int) (Math.signum(velocity) * getSplineFlingDistance(velocity));
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public double getSplineDeceleration(float velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (mFriction * mDecelerationCoeff));
    }

    public double getSplineFlingDistance(float velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return mFriction * mDecelerationCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    public int getSplineFlingDuration(float velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // Example: if 0.35 * |velocity| equals mFriction * mDecelerationCoeff, l is 0 and the
        // duration is 1000 ms; doubling |velocity| multiplies it by about 1.67. A zero velocity
        // gives log(0), so the duration and distance are 0.
        return (int) (1000.0 * Math.exp(l / decelMinusOne));
    }

    public void reset() {
        abort();
    }

    public boolean isFlinging() {
        return isRunning();
    }

    public float getVelocity() {
        return getCurrVelocity();
    }

    public double getFlingDistance(float velocity) {
        return getSplineFlingDistance(velocity);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public final float toPhysicalForce(float friction) {
        return mPhysicalCoeff * 386.0878f * friction;
    }
}
