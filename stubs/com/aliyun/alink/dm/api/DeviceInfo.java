// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the device's identity.
package com.aliyun.alink.dm.api;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String deviceSecret;
}
