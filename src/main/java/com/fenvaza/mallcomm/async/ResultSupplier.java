/*
 * Produces an ApiResult when called; AsyncRequest may call it on a background thread.
 */
package com.fenvaza.mallcomm.async;

public interface ResultSupplier<Type> {
    public ApiResult<Type> getResult();
}
