// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: the answer to unsubscribe.
package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.tools.AError;

public interface IConnectUnscribeListener {
    void onSuccess();

    void onFailure(AError aError);
}
