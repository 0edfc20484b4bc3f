package com.peltenor.shared.task;

import java.util.concurrent.Callable;

/**
 * Gives the next step of a CallableTask from the previous step's result; null ends the chain.
 */
public interface CallableContinuation {
	Callable getCallable(Object previousResult);
}
