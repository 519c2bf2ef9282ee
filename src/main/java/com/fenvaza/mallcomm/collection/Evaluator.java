package com.fenvaza.mallcomm.collection;

import com.fenvaza.mallcomm.async.ApiResult;

/**
 * Evaluate an ApiResult into a value of type R.
 *
 * @param <R> Type of result returned from the evaluation function.
 */
public interface Evaluator<R> {
    /**
     * Turns the result into the value that is stored back as its data.
     */
    R evaluate(ApiResult<R> result);
}
