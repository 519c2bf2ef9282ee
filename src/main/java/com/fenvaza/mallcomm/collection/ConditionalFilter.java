/*
 * Wraps an Evaluator so that it may also run on results that did not succeed, limited to a chosen
 * set of statuses. applyIfAllowed is the entry point: it stores the evaluated value on the result
 * when the result succeeded, or when the evaluator is one of these wrappers and its status list
 * admits the result's status.
 */
package com.fenvaza.mallcomm.collection;

import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultStatus;

/**
 * A wrapper that filters which ResultStatuses can be evaluated.
 */
public class ConditionalFilter<T> implements Evaluator<T> {

    public static <T> Evaluator<T> wrap(Evaluator<T> source) {
        return new ConditionalFilter<>(source);
    }

    public static <T> Evaluator<T> wrapSuccess(Evaluator<T> source) {
        return new ConditionalFilter<>(source, ResultStatus.Success);
    }

    /**
     * A plain Evaluator never runs on a non-successful result, so that result's data is left
     * unchanged.
     */
    public static <T> void applyIfAllowed(ApiResult<T> result, Evaluator<T> evaluator){
        if(result.isSuccess()){
            result.setData(evaluator.evaluate(result));
        }else if(evaluator instanceof ConditionalFilter && ((ConditionalFilter)evaluator).isAllowed(result)){
            result.setData(evaluator.evaluate(result));
        }
    }

    private Evaluator<T> source;
    private ResultStatus[] states;

    private ConditionalFilter(Evaluator<T> source, ResultStatus... allowedStates) {
        this.source = source;
        states = allowedStates;
    }

    private boolean isAllowed(ApiResult<T> result){
        //if a state set is specified, then return true if any match, i.e. OR logic
        if(states.length == 0) return true;
        else for(ResultStatus s: states){
            if(result.getStatus() == s) return true;
        }
        return false;
    }

    @Override
    public T evaluate(ApiResult<T> result) {
        return source.evaluate(result);
    }
}
