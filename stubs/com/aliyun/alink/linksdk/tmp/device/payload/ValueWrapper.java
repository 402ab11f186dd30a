// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: a property value (a type only).
package com.aliyun.alink.linksdk.tmp.device.payload;

/**
 * Holds no value, unlike LinkKit's ValueWrapper.
 */
public class ValueWrapper {
}
