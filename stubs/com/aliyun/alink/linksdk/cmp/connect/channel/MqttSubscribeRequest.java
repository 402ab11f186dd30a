// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: a topic to subscribe to or leave.
package com.aliyun.alink.linksdk.cmp.connect.channel;

public class MqttSubscribeRequest {
    public String topic;
    public boolean isSubscribe;
    public int qos;
}
