/*
 * Builds a POST request that reports a device's push ID, together with location, user, device type
 * and signing fields, to the address from PAWifiConfig. Callers fill in the public fields before
 * the request is sent. PARequest receives the response class and a callback typed to it.
 */
package com.sysaren.linkme.lib.bispush.forbidden.report;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

public class RxReportPushIdRequest extends PARequest<RxReportPushIdResponse> {

    public RxReportPushIdRequest(IRequestCallBack<RxReportPushIdResponse> callBack) {
        super(RxReportPushIdResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        // The URL is read again on each call rather than stored, so it follows what PAWifiConfig
        // returns at that moment.
        return PAWifiConfig.getReportPushIdUrl();
    }

    @RequestParameter
    public String deviceId;

    @RequestParameter
    public String pushType;

    @RequestParameter
    public String pushId;

    @RequestParameter
    public String province;

    @RequestParameter
    public String city;

    /**
     * Longitude and latitude are plain strings, so callers must format them.
     */
    @RequestParameter
    public String lng;

    @RequestParameter
    public String lat;

    @RequestParameter
    public String uid;

    @RequestParameter
    public String deviceType;

    @RequestParameter
    public String signature;

    @RequestParameter
    public String nonce;

    @RequestParameter
    public String timestamp;

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
