/*
 * Receives one request's outcome: a BaseStatus and the parsed data, which is null on failure.
 */
package com.sysaren.linkme.lib.net;

public interface IRequestCallBack<T> {

    void onResponse(BaseStatus status, T data);
}
