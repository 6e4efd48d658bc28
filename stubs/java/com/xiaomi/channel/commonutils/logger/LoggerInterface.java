package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the MiPush SDK's logger interface.
 */
public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
