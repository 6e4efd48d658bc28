package com.sysaren.linkme.lib.bisnet;

/**
 * The server's reply: its code and message.
 */
public class PAResponse {

    public String code;

    public String msg;
}
