// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: a message that arrived; data is the payload's bytes.
package com.aliyun.alink.linksdk.cmp.core.base;

public class AMessage {
    public Object data;

    public AMessage(Object data) {
        this.data = data;
    }
}
