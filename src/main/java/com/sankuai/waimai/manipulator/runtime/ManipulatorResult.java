package com.sankuai.waimai.manipulator.runtime;

/**
 * What a hook tells the hooked method: proceed() runs the original code, stop() skips it (returning the default
 * value), of(value) skips it and returns value. The flag of ValueBox marks "proceed".
 */
public class ManipulatorResult<T> extends ValueBox<T> {

    private ManipulatorResult(final boolean proceed) {
        super(proceed);
    }

    private ManipulatorResult(final T value) {
        super(value);
    }

    public static <T> ManipulatorResult<T> proceed() {
        return new ManipulatorResult<T>(true);
    }

    public static <T> ManipulatorResult<T> stop() {
        return new ManipulatorResult<T>((T) null);
    }

    public static <T> ManipulatorResult<T> of(final T value) {
        return new ManipulatorResult<T>(value);
    }
}
