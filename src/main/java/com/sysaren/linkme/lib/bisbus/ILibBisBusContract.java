/*
 * Process-wide event bus: the Factory's single instance feeds each sent BusEvent into a
 * PublishSubject and hands out that subject itself, so subscribers see only events sent after they
 * subscribe.
 */
package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app bus: one process-wide stream of BusEvents.
 */
public interface ILibBisBusContract {

    Observable<BusEvent> toObservable();

    void send(BusEvent event);

    class Factory {
        private static final ILibBisBusContract INSTANCE = new ILibBisBusContract() {
            // Serializing lets send be called from several threads at once without overlapping
            // onNext calls, which Rx forbids.
            private final Subject<BusEvent, BusEvent> bus = new SerializedSubject<>(PublishSubject.<BusEvent>create());

            @Override
            public Observable<BusEvent> toObservable() {
                return bus;
            }

            @Override
            public void send(BusEvent event) {
                bus.onNext(event);
            }
        };

        public static ILibBisBusContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
