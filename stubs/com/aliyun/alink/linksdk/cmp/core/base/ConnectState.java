// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the connection's states.
package com.aliyun.alink.linksdk.cmp.core.base;

public enum ConnectState {
    CONNECTING,
    CONNECTED,
    CONNECTFAIL,
    DISCONNECTED
}
