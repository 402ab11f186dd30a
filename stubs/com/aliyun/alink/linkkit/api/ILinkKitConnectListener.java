// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the answer to init.
package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.linksdk.tools.AError;

public interface ILinkKitConnectListener {
    void onError(AError aError);

    void onInitDone(Object data);
}
