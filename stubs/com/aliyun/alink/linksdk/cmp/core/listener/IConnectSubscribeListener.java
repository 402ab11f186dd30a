// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the answer to subscribe.
package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.tools.AError;

public interface IConnectSubscribeListener {
    void onSuccess();

    void onFailure(AError aError);
}
