/*
 * Shape of the server reply parsed by Gson; only status 1 is queued.
 */
package com.googlecode.mimevel.server;

public class ServerMessage {
    public String key;
    public int show;
    public String value;
    public int version;
    public int status;
}
