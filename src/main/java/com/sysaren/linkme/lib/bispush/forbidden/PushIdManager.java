/*
 * Keeps the latest push id for each push type and reports it to the server, tagged with a user id.
 * The single instance subscribes to the app event bus when it is created. Event id 4 carries a
 * push id, and ids 0 and 1 carry a login. broadcastPushId puts a push id on the bus, onPushIdEvent
 * caches it and reports it with the auth module's uid, and onLoginEvent re-reports every cached
 * type with the login's user id. Each report is built, signed and sent on an io thread, and its
 * result is logged on the main thread.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.RSAUtils;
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

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PushIdManager {
    /**
     * The application context from whichever caller created the instance; later getInstance calls
     * ignore their context.
     */
    private Context appContext;
    /**
     * Maps push type to the last push id received; it is static and also serves as the lock for
     * creating the singleton.
     */
    private static Map<String, String> pushIds = new HashMap<>();

    private static PushIdManager instance;

    private PushIdManager(Context context) {
        appContext = context.getApplicationContext();
        subscribeBus();
    }


    /**
     * Double-checked creation, and the constructor subscribes to the bus, so getting the instance
     * for the first time is what starts event handling.
     */
    public static PushIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (pushIds) {
                if (instance == null) {
                    instance = new PushIdManager(context);
                }
            }
        }
        return instance;
    }

    private String getPushIdByType(String pushType) {
        IPushInit pushInterface = PushUtil.getPushInterfaceByType(appContext, pushType);
        String pushId = null;
        if (pushInterface != null) {
            pushId = pushInterface.getPushId(appContext);
        }
        return pushId;
    }

    private void subscribeBus() {
        // Events are observed on the main thread, so dispatchEvent and the cache updates run
        // there.
        ILibBisBusContract.Factory.getSingleInstance().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                // Exceptions from a single event are caught here so they never reach onError and
                // end the subscription.
                try {
                    dispatchEvent(busEvent);
                } catch (Exception e) {
                    Lg.e("PushIdReport Exception", e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Lg.e("register Throwable", throwable);
                // In Rx an error ends the subscription, so a fresh one is made to keep receiving
                // events.
                subscribeBus();
            }
        });
    }

    private void reportPushId(final Context context, final String pushType, final String pushId, final String userId) {

        // A null or empty id is dropped, so nothing is sent for that type.
        if (TextUtils.isEmpty(pushId)) {
            Lg.d("PushID为空,上报失败: ");
            return;
        }

        //发起请求
        Observable.create(new Observable.OnSubscribe<RxReportPushIdResponse>() {
            @Override
            public void call(final Subscriber<? super RxReportPushIdResponse> subscriber) {
                // The callback turns the network result into one onNext plus onCompleted, or one
                // onError with the status throwable; it emits nothing once the subscriber has
                // unsubscribed.
                RxReportPushIdRequest request = new RxReportPushIdRequest(new IRequestCallBack<RxReportPushIdResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RxReportPushIdResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
                // The location fields stay unset when no current location is known.
                if (location != null) {
                    request.city = location.getCity();
                    request.province = location.getProvince();
                    request.lat = location.getLatitude();
                    request.lng = location.getLongitude();
                }
                request.pushId = pushId;
                request.pushType = pushType;
                request.uid = userId;
                request.deviceId = DeviceUtil.getDeviceId(context);
                request.timestamp = Long.toString(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                // The signature covers timestamp, nonce, device id, device type and push type in
                // that order, so those fields are set before this line and not changed after it.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.APP_NEW,
                                new String[]{request.timestamp, request.nonce, request.deviceId, Environment.getDeviceType(), request.pushType});
                request.exec();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RxReportPushIdResponse>() {

            @Override
            public void onNext(RxReportPushIdResponse response) {
                // Only a response code equal to the string 200 counts as success; a null response
                // or any other code is logged as a failure.
                if (response != null && "200".equals(response.code)) {
                    Lg.d("上报PushID成功：");
                } else {
                    Lg.d("上报PushID失败：" + response);
                }
            }

            @Override
            public void onError(Throwable e) {
                Lg.d("上报PushID失败：" + e);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void dispatchEvent(BusEvent event) {
        // 接收到推送ID
        if (event.getId() == 4){
            onPushIdEvent(event);
        }else
        // 登陆事件
        if (event.getId() == 1 || event.getId() == 0){
            onLoginEvent(event);
        }
    }

    /**
     * 获取到Push ID，进行上报
     *
     * @param event
     */
    public void onPushIdEvent(BusEvent event) {
        Lg.d(this + "收到上报推送ID事件：" + event);
        Bundle extra = event.getExtra();

        String pushType = extra.getString(LibBisPushConstants.PUSH_TYPE);
        String pushId = extra.getString(LibBisPushConstants.PUSH_ID);

        // Cached before reporting so a later login can re-report it; a second id for the same type
        // replaces the first.
        pushIds.put(pushType, pushId);

        // Uses the uid the auth module holds right now; onLoginEvent re-sends later with the
        // login's user id.
        reportPushId(appContext, pushType, pushId, ILibBisAuthContract.Factory.getSingleInstance().getUid());
    }

    /**
     * 上报推送ID
     *
     * @param pushType
     * @param pushId
     */
    public void broadcastPushId(String pushType, String pushId) {
        Bundle bundle = new Bundle();
        bundle.putString(LibBisPushConstants.PUSH_TYPE, pushType);
        bundle.putString(LibBisPushConstants.PUSH_ID, pushId);

        // Sent through the bus instead of calling onPushIdEvent directly, so caching and reporting
        // happen in the main-thread subscriber.
        BusEvent pushIdEvent = new BusEvent(4, bundle);
        ILibBisBusContract.Factory.getSingleInstance().send(pushIdEvent);
    }


    /**
     * 登陆事件
     *
     * @param event
     */
    public void onLoginEvent(BusEvent event) {
        Lg.d(this + " 收到登录事件");
        Bundle extra = event.getExtra();
        // A login event without extras reports nothing.
        if (extra != null) {
            String userId = extra.getString(LibBisPushConstants.USER_ID);
            // Only types already seen in push-id events are re-reported; with an empty cache, a
            // login sends nothing.
            for (String pushType : pushIds.keySet()) {
                String pushId = pushIds.get(pushType);
                if (TextUtils.isEmpty(pushId)) {
                    // A cached empty id is asked of the provider again; an unknown type or an
                    // unstarted GeTui SDK gives null, which reportPushId then drops.
                    pushId = getPushIdByType(pushType);
                }
                reportPushId(appContext, pushType, pushId, userId);
            }
        }
    }

}
