package com.sysaren.linkme.immutable;

/**
 * The server and environment, read from the system properties linkme.server and linkme.env.
 */
public class PAWifiConfig {

    private static final String REPORT_PUSH_ID_PATH = "/push/reportPushId";

    public static String getEnvironment() {
        return System.getProperty("linkme.env", "prd");
    }

    public static String getReportPushIdUrl() {
        return System.getProperty("linkme.server", "http://localhost:8080") + REPORT_PUSH_ID_PATH;
    }
}
