package com.sysaren.linkme.lib.bisauth;

/**
 * Stand-in for the app's sign-in module: the signed-in user's id is the system property linkme.uid,
 * and nobody is signed in while it is unset.
 */
public interface ILibBisAuthContract {

    String getUid();

    class Factory {
        private static final ILibBisAuthContract INSTANCE = new ILibBisAuthContract() {
            @Override
            public String getUid() {
                return System.getProperty("linkme.uid");
            }
        };

        public static ILibBisAuthContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
