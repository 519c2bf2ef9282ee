/*
 * Receives the ApiResult of a request once it has finished or been cancelled.
 */
package com.fenvaza.mallcomm.async;

public interface ResultCallback<Type> {
    public void onResult(ApiResult<Type> value);
}
