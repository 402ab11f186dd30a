// Replacement for the IoT device SDK (LinkKit) over Eclipse Paho MQTT: one device connection to the
// broker named by the system property "linkkit.broker" (default this machine's tcp://127.0.0.1:1883).
package com.aliyun.alink.linkkit.api;

import android.content.Context;

import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectUnscribeListener;
import com.aliyun.alink.linksdk.tools.AError;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LinkKit {
    /** The code init answers while an earlier init is still in force. */
    private static final int ALREADY_INITIALIZED = 1101020;
    private static final LinkKit INSTANCE = new LinkKit();

    private final List<IConnectNotifyListener> pushListeners = new CopyOnWriteArrayList<>();
    private MqttAsyncClient client;

    public static LinkKit getInstance() {
        return INSTANCE;
    }

    /**
     * Connects with the client id productKey&deviceName and no credentials; deviceSecret, the
     * context, deviceInfo and propertyValues are never read, unlike LinkKit, which authenticates
     * the device to its IoT platform.
     */
    public synchronized void init(Context context, LinkKitInitParams params, final ILinkKitConnectListener listener) {
        if (client != null) {
            listener.onError(new AError(ALREADY_INITIALIZED, "already initialized", null));
            return;
        }
        IoTMqttClientConfig config = params.mqttClientConfig;
        final String connectId = config.productKey + "&" + config.deviceName;
        notifyState(connectId, ConnectState.CONNECTING);
        try {
            final MqttAsyncClient mqtt = new MqttAsyncClient(
                    System.getProperty("linkkit.broker", "tcp://127.0.0.1:1883"), connectId, new MemoryPersistence());
            mqtt.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    notifyState(connectId, ConnectState.DISCONNECTED);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    for (IConnectNotifyListener pushListener : pushListeners) {
                        if (pushListener.shouldHandle(connectId, topic)) {
                            pushListener.onNotify(connectId, topic, new AMessage(message.getPayload()));
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            client = mqtt;
            mqtt.connect(null, answer(() -> {
                notifyState(connectId, ConnectState.CONNECTED);
                listener.onInitDone(null);
            }, aError -> {
                release(mqtt);
                notifyState(connectId, ConnectState.CONNECTFAIL);
                listener.onError(aError);
            }));
        } catch (MqttException e) {
            client = null;
            notifyState(connectId, ConnectState.CONNECTFAIL);
            listener.onError(error(e));
        }
    }

    public void registerOnPushListener(IConnectNotifyListener listener) {
        pushListeners.add(listener);
    }

    public void unRegisterOnPushListener(IConnectNotifyListener listener) {
        pushListeners.remove(listener);
    }

    public synchronized void subscribe(MqttSubscribeRequest request, final IConnectSubscribeListener listener) {
        try {
            connected().subscribe(request.topic, request.qos, null, answer(listener::onSuccess, listener::onFailure));
        } catch (MqttException e) {
            listener.onFailure(error(e));
        }
    }

    public synchronized void unsubscribe(MqttSubscribeRequest request, final IConnectUnscribeListener listener) {
        try {
            connected().unsubscribe(request.topic, null, answer(listener::onSuccess, listener::onFailure));
        } catch (MqttException e) {
            listener.onFailure(error(e));
        }
    }

    /** Disconnects and closes, so that a later init connects anew. */
    public synchronized void deinit() {
        if (client == null) {
            return;
        }
        MqttAsyncClient mqtt = client;
        client = null;
        try {
            if (mqtt.isConnected()) {
                mqtt.disconnect().waitForCompletion(5000);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        release(mqtt);
    }

    private MqttAsyncClient connected() throws MqttException {
        if (client == null || !client.isConnected()) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return client;
    }

    private synchronized void release(MqttAsyncClient mqtt) {
        if (client == mqtt) {
            client = null;
        }
        try {
            mqtt.close(true);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void notifyState(String connectId, ConnectState state) {
        for (IConnectNotifyListener pushListener : pushListeners) {
            pushListener.onConnectStateChange(connectId, state);
        }
    }

    private static IMqttActionListener answer(final Runnable success, final Consumer<AError> failure) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                success.run();
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                failure.accept(error(exception));
            }
        };
    }

    private static AError error(Throwable e) {
        int code = e instanceof MqttException ? ((MqttException) e).getReasonCode() : -1;
        return new AError(code, e.getMessage(), e.getCause() == null ? null : e.getCause().toString());
    }
}
