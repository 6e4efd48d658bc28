/*
 * One Factory instance holds a LocalData that stores strings in a private preferences file named
 * lib_storage_push_id; reads and writes go through whatever Context the caller passes each time.
 */
package com.sysaren.linkme.lib.storage;

import android.content.Context;

/**
 * The app's local storage.
 */
public interface ILibStorageContract {

    LocalData getLocalData();

    /**
     * Push ids the server has accepted, in SharedPreferences, keyed by uid and push type.
     */
    interface LocalData {
        void savePushId(Context context, String uid, String pushType, String pushId);

        String getPushId(Context context, String uid, String pushType);
    }

    class Factory {
        private static final String PREFS = "lib_storage_push_id";

        private static final ILibStorageContract INSTANCE = new ILibStorageContract() {
            private final LocalData localData = new LocalData() {
                @Override
                public void savePushId(Context context, String uid, String pushType, String pushId) {
                    // The key is the uid, a slash and the push type, e.g. user-report/mipush, or
                    // null/mipush for a null uid; apply writes to disk later, but getPushId sees
                    // the value at once.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(uid + "/" + pushType, pushId).apply();
                }

                @Override
                public String getPushId(Context context, String uid, String pushType) {
                    // Null when nothing was stored under that uid and type.
                    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .getString(uid + "/" + pushType, null);
                }
            };

            @Override
            public LocalData getLocalData() {
                return localData;
            }
        };

        public static ILibStorageContract getSingleInstance(Context context) {
            return INSTANCE;
        }
    }
}
