// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the device that the MQTT client connects as.
package com.aliyun.alink.linkkit.api;

public class IoTMqttClientConfig {
    public final String productKey;
    public final String deviceName;
    public final String deviceSecret;

    public IoTMqttClientConfig(String productKey, String deviceName, String deviceSecret) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
    }
}
