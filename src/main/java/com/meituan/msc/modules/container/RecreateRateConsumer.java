/*
 * Binds ten captured values: an MSCActivity, its EngineRuntime, two booleans, three ints, two
 * strings and a long. With these, MSCActivity._lambda$reportActivityRecreateRate$0 can be invoked
 * later with one more Integer supplied through accept.
 */
package com.meituan.msc.modules.container;

import com.meituan.msc.common.support.java.util.function.Consumer;
import com.meituan.msc.modules.engine.EngineRuntime;

public final class RecreateRateConsumer implements Consumer {
    /**
     * Fields arg$1 to arg$10 keep the constructor's parameter order and are forwarded in that same
     * order. Reordering either side shifts values into the wrong parameters.
     */
    public final MSCActivity arg$1;
    public final EngineRuntime arg$2;
    public final boolean arg$3;
    public final int arg$4;
    public final int arg$5;
    public final int arg$6;
    public final String arg$7;
    public final long arg$8;
    public final boolean arg$9;
    public final String arg$10;

    public RecreateRateConsumer(MSCActivity activity, EngineRuntime runtime, boolean firstFlag, int firstInt, int secondInt, int thirdInt, String firstString, long longValue, boolean secondFlag, String secondString) {
        this.arg$1 = activity;
        this.arg$2 = runtime;
        this.arg$3 = firstFlag;
        this.arg$4 = firstInt;
        this.arg$5 = secondInt;
        this.arg$6 = thirdInt;
        this.arg$7 = firstString;
        this.arg$8 = longValue;
        this.arg$9 = secondFlag;
        this.arg$10 = secondString;
    }

    public static Consumer lambdaFactory$(MSCActivity activity, EngineRuntime runtime, boolean firstFlag, int firstInt, int secondInt, int thirdInt, String firstString, long longValue, boolean secondFlag, String secondString) {
        return new RecreateRateConsumer(activity, runtime, firstFlag, firstInt, secondInt, thirdInt, firstString, longValue, secondFlag, secondString);
    }

    @Override
    public void accept(Object obj) {
        // The incoming object is cast to Integer, so any other type throws ClassCastException,
        // while null passes the cast and is forwarded as null.
        MSCActivity._lambda$reportActivityRecreateRate$0(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, (Integer) obj);
    }
}
