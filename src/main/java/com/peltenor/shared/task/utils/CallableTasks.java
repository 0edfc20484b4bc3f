/*
 * Builds ready-made Callables, and CallableTask wrappers around them, that either return a fixed
 * value or throw a fixed exception.
 */
package com.peltenor.shared.task.utils;

import com.peltenor.shared.task.CallableTask;

import java.util.concurrent.Callable;

/**
 * Task callable std helpers
 */
public class CallableTasks {

    /**
     * The Callable keeps the given reference and returns that same object on every call, null
     * included.
     */
    public static <Result> Callable<Result> callForResult(final Result result) {
        return new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return result;
            }
        };
    }

    public static <Result> CallableTask taskForResult(final Result result) {
        return new CallableTask(callForResult(result));
    }

    public static CallableTask taskForException(Exception e) {
        return new CallableTask(callForException(e));
    }

    /**
     * Raw Callable: each call rethrows the same exception instance it was given.
     */
    public static Callable callForException(final Exception e) {
        return new Callable() {
            @Override
            public Object call() throws Exception {
                throw e;
            }
        };
    }
}
