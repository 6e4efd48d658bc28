/*
 * Reports the device's push-service IDs to the server, one per push type and user, driven by
 * events on the app-wide bus. An event with id 4 carries a push type and ID: the pair is cached in
 * a static map and reported at once for the current uid. An event with id 0 or 1 carries a user
 * id, and every cached type is reported again for that user, falling back to the push SDK when the
 * cached ID is empty. A report is skipped when local storage already holds the same ID for that
 * uid and type, or when the ID is empty. Otherwise a signed request runs on an IO thread, and a
 * response code of "200" saves the ID so that repeats become no-ops.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;
import com.sysaren.linkme.lib.bispush.forbidden.report.RxReportPushIdRequest;
import com.sysaren.linkme.lib.bispush.forbidden.report.RxReportPushIdResponse;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Single lazily created instance whose constructor subscribes to the bus, so creating it is what
 * starts event handling.
 */
class PushIdReporter {
    private Context context;
    private static PushIdReporter instance;

    //按推送类型缓存收到的pushId
    private static Map<String, String> pushIds = new HashMap<>();
    private PushIdReporter(Context context) {
        // The application context is kept so that the long-lived singleton holds no reference to
        // whatever context the caller passed.
        this.context = context.getApplicationContext();
        subscribeBusEvents();
    }

    public static PushIdReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (PushIdReporter.pushIds) {
                // Checked again inside the lock so that two threads passing the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new PushIdReporter(context);
                }
            }
        }
        return instance;
    }

    private String getPushIdByType(String pushType) {
        // Asks the push SDK for this type for its current ID, and yields null when PushUtil
        // returns no implementation for the type.
        IPushInit pushInit = PushUtil.
                getPushInterfaceByType(context, pushType);
        return pushInit == null ? null : pushInit.getPushId(context);
    }

    private void subscribeBusEvents() {
        // Events are handled on the main thread, and each one inside a try/catch, so an exception
        // from one event does not reach RxJava and end the subscription.
        ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                               @Override
                               public void call(BusEvent busEvent) {
                                   onBusEvent(busEvent);
                               }

                               void onBusEvent(BusEvent busEvent) {
                                   try {
                                       dispatchBusEvent(busEvent);
                                   } catch (Exception e) {
                                        Lg.e("Exception", e);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   onBusError(throwable);
                               }

                               void onBusError(Throwable throwable) {
                                   Lg.e("register Throwable", throwable);
                                   // A stream that has errored delivers nothing more, so a fresh
                                   // subscription is made to keep receiving events.
                                   subscribeBusEvents();
                               }
                           }
                );
    }

    private void reportPushId(final Context context, final String pushType, final String pushId, final String uid) {
        // The duplicate check runs first. Stored IDs are never empty, so an empty pushId always
        // falls through to the emptiness check below.
        if (isPushIdReported(this.context, pushType, pushId, uid)) {
            Lg.d("PushID上报过了：");
            return;
        }
        if (TextUtils.isEmpty(pushId)) {
            Lg.d("PushID为空,上报失败: ");
            return;
        }
        // Bridges the callback-based request into an Observable. A result is emitted only while
        // still subscribed: success gives onNext and then onCompleted, and failure passes the
        // status throwable to onError.
        Observable.create(new Observable.OnSubscribe<RxReportPushIdResponse>() {
            @Override
            public void call(final Subscriber<? super RxReportPushIdResponse> subscriber) {
                RxReportPushIdRequest request = new RxReportPushIdRequest(new IRequestCallBack<RxReportPushIdResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RxReportPushIdResponse data) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                // Location is optional, and without it the city, province and coordinates stay
                // unset.
                if (location != null) {
                    request.city = location.getCity();
                    request.province = location.getProvince();
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                request.pushId = pushId;
                request.pushType = pushType;
                request.uid = uid;
                request.deviceId = DeviceUtil.getDeviceId(context);
                request.timestamp = Long.toString(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                // The signature covers timestamp, nonce, deviceId, device type and pushType in
                // that order, so those fields must be assigned before this call.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.APP_NEW, new String[]{request.timestamp, request.nonce,
                        request.deviceId, Environment.getDeviceType(), request.pushType});
                request.exec();
            }
        }).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RxReportPushIdResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.d("上报PushID失败：" + e);
                    }

                    @Override
                    public void onNext(RxReportPushIdResponse response) {
                        onPushIdReported(response);
                    }

                    void onPushIdReported(RxReportPushIdResponse response) {
                        // Only code "200" counts. A successful status carrying another code is
                        // logged and not saved, so the next matching event reports again.
                        if (response != null && "200".equals(response.code)) {
                            Lg.d("上报PushID成功：");
                            // Saving under uid and type makes isPushIdReported return true for the
                            // same triple from now on.
                            ILibStorageContract.Factory.getSingleInstance(context).getLocalData().savePushId(context, uid, pushType, pushId);
                        } else {
                            Lg.d("上报PushID失败：" + response);
                        }
                    }
                });
    }

    private boolean isPushIdReported(Context context, String pushType, String pushId, String uid) {
        String id = ILibStorageContract.Factory.getSingleInstance(context).getLocalData().getPushId(context, uid, pushType);
        // Example: stored "abc" and incoming "abc" gives true, so the report is skipped. Incoming
        // "def", or nothing stored, gives false, so the ID is reported.
        return !StringUtil.isEmpty(id) && id.equals(pushId);
    }

    //4: 推送id事件；1、0: 登录事件
    private void dispatchBusEvent(BusEvent event) {
        // Event ids other than 4, 1 and 0 are ignored.
        if (event.getId() == 4) {
            onPushIdEvent(event);
        } else if (event.getId() == 1 || event.getId() == 0) {
            onLoginEvent(event);
        }
    }

    //处理第三方厂商推送id事件
    public void onPushIdEvent(BusEvent event) {
        Lg.d(this + "收到上报推送ID事件：" + event);
        Bundle bundle = event.getExtra();
        String pushType = bundle.getString(LibBisPushConstants.PUSH_TYPE);
        String pushId = bundle.getString(LibBisPushConstants.PUSH_ID);
        // The ID is cached before reporting, whatever the outcome, so a later login event can
        // report it again for the new user.
        pushIds.put(pushType, pushId);
        //收到推送id后，直接向服务器上报
        String uid = ILibBisAuthContract.Factory.getSingleInstance().getUid();
        reportPushId(context, pushType, pushId, uid);
    }

    public void sendPushId(String pushType, String pushId) {
        Bundle bundle = new Bundle();
        bundle.putString(LibBisPushConstants.PUSH_TYPE, pushType);
        bundle.putString(LibBisPushConstants.PUSH_ID, pushId);
        // Nothing is reported here directly. The ID travels through the bus as an id-4 event and
        // is handled by onPushIdEvent on the main thread.
        BusEvent event = new BusEvent(4, bundle);
        ILibBisBusContract.Factory.getSingleInstance().send(event);
    }

    //处理登录事件，为登录用户上报缓存的pushId
    public void onLoginEvent(BusEvent event) {
        Lg.d(this + " 收到登录事件");
        Bundle bundle = event.getExtra();
        // Login events without extras are ignored.
        if (bundle != null) {
            String uid = bundle.getString(LibBisPushConstants.USER_ID);
            // Only push types that have arrived through an id-4 event are in the map, so a type
            // never seen on the bus is not reported.
            for (String key : pushIds.keySet()) {

                String pushId = pushIds.get(key);
                //缓存为空时从推送SDK获取
                if (TextUtils.isEmpty(pushId)) {
                    // An empty cached ID is replaced by a fresh query to the SDK. If that also
                    // returns empty, reportPushId skips the report.
                    pushId = getPushIdByType(key);
                }
                reportPushId(context, key, pushId, uid);
            }
        }
    }
}
