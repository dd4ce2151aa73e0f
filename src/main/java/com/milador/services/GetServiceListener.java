/*
 * Callback for GetService: result is a JSONObject or null, and requestType echoes the caller's
 * value.
 */
package com.milador.services;

public interface GetServiceListener {

    void onServiceResponse(Object result, int requestType);
}
