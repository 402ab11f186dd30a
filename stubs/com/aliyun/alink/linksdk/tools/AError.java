// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: an error's code and messages.
package com.aliyun.alink.linksdk.tools;

public class AError {
    private final int code;
    private final String msg;
    private final String subMsg;

    public AError(int code, String msg, String subMsg) {
        this.code = code;
        this.msg = msg;
        this.subMsg = subMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSubMsg() {
        return subMsg;
    }
}
