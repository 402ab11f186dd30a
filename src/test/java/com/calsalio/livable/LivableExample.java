/*
 * Reads a script of one command per line and plays both the phone and the Dart side against a
 * running MainActivity, echoing each line and printing what comes back. The first word picks the
 * action: back, result, grant, location and ssid act on Robolectric shadows; publish sends MQTT
 * text to the broker; any other word is posted on CHANNEL plus that word, with the rest parsed as
 * JSON. After every line the newest activity started for result and any new permission request are
 * printed, then replies are drained. The started intent carries across lines, so a result line
 * needs an earlier line that started one.
 */
package com.calsalio.livable;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: launches MainActivity as a phone would and plays its Dart side and the phone from a script
 * (-Dscript=FILE), printing every message that MainActivity sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class LivableExample {
    /**
     * Prefix of every channel name; a word is appended, e.g. "toUnicode" gives
     * "com.sawell.livable/toUnicode".
     */
    private static final String CHANNEL = "com.sawell.livable/";
    /**
     * Only these channels are polled by printReplies, so anything sent on a channel missing here
     * is never printed; subscribeTopicStatus and backPressed are listed because the platform side
     * sends on them.
     */
    private static final String[] CHANNELS = {"requestParamsEncrypt", "subscribeTopic", "subscribeTopicStatus",
            "coverValue", "backPressed", "blueAdapter", "LocationManager", "toUnicode"};

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its engine and channel
        // handlers exist before the first post.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        ShadowActivity phone = shadowOf(activity);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowActivity.IntentForResult started = null;
        ShadowActivity.PermissionsRequest lastAsked = null;
        // Without -Dscript the path is resolved against the working directory; the whole file is
        // read before the first command runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/session.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps spaces inside the rest, e.g. "publish /pk1/dev1/user/get a b"
            // gives the word "publish" and the rest "/pk1/dev1/user/get a b".
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "back":
                    activity.onBackPressed();
                    break;
                case "result":
                    // Only the exact word OK gives RESULT_OK; any other rest, empty included,
                    // gives RESULT_CANCELED, and the answer goes to the intent kept from an
                    // earlier line.
                    phone.receiveResult(started.intent, "OK".equals(rest) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    break;
                case "grant":
                    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case "location":
                    // One word sets both providers, "on" enabling them and anything else disabling
                    // them, so a script cannot turn on just one.
                    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, "on".equals(rest));
                    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, "on".equals(rest));
                    break;
                case "ssid":
                    // A fresh WifiInfo carrying the SSID becomes the WifiManager's current
                    // connection, which is what a later LocationManager post can report.
                    WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
                    shadowOf(wifiInfo).setSSID(rest);
                    shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                            .setConnectionInfo(wifiInfo);
                    break;
                case "publish":
                    // The rest must hold a topic, a space and a text; without the space topicText
                    // has a single element and the publish line fails.
                    String[] topicText = rest.split(" ", 2);
                    // A new client with the id "platform" is made for each line, publishing at QoS
                    // 0, not retained, and then disconnecting; it uses the same broker property
                    // and default as the LinkKit stub, so both reach the same broker.
                    MqttClient platform = new MqttClient(System.getProperty("linkkit.broker", "tcp://127.0.0.1:1883"),
                            "platform", new MemoryPersistence());
                    platform.connect();
                    platform.publish(topicText[0], topicText[1].getBytes(), 0, false);
                    platform.disconnect();
                    platform.close();
                    break;
                default:
                    // fastjson turns the rest into a Map for an object, e.g. coverValue
                    // {"value":"300","type":"1"}, or into a String for a quoted string; post
                    // throws if the activity has no handler on that channel.
                    dart.post(CHANNEL + words[0], JSON.parse(rest));
            }
            // Each call removes one entry from the shadow's queue, so a start is printed once,
            // while started keeps the newest one for later result lines.
            ShadowActivity.IntentForResult next = phone.getNextStartedActivityForResult();
            if (next != null) {
                started = next;
                System.out.println("started " + next.intent.getAction() + " for " + next.requestCode);
            }
            ShadowActivity.PermissionsRequest asked = phone.getLastRequestedPermission();
            // The shadow keeps returning its last request until a new one is made, so comparing by
            // identity prints each request once.
            if (asked != null && asked != lastAsked) {
                System.out.println("asked " + Arrays.toString(asked.requestedPermissions));
                lastAsked = asked;
            }
            // MQTT answers arrive from other threads, so lines starting with subscribeTopic
            // (subscribeTopicStatus too) or publish wait for 3 s of quiet instead of 300 ms.
            printReplies(dart, line.startsWith("subscribeTopic") || line.startsWith("publish") ? 3000 : 300);
        }
    }

    /** Prints what comes back on any channel until none has come for quietMillis. */
    private static void printReplies(BinaryMessenger dart, long quietMillis) throws InterruptedException {
        // The clock restarts whenever something arrives, so the wait ends only after quietMillis
        // with nothing new; with 300 ms and replies at 0 and 200 ms, it returns at about 500 ms or
        // later.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            boolean any = false;
            for (String name : CHANNELS) {
                Object message;
                // A timeout of 0 makes take return at once, so this empties each queue without
                // blocking.
                while ((message = dart.take(CHANNEL + name, 0)) != null) {
                    System.out.println(name + " <- " + message);
                    any = true;
                }
            }
            if (any) {
                quietSince = System.currentTimeMillis();
            } else {
                // Sleeps between empty passes instead of spinning, so a reply can show up to about
                // 50 ms late.
                Thread.sleep(50);
            }
        }
    }
}
