/*
 * Checks each channel of MainActivity by posting on the stub BinaryMessenger as the Dart side and
 * taking the answer from the same channel's queue, with phone state set through Robolectric
 * shadows. setUp builds a fully started activity before every test, so handlers exist before the
 * first post. The subscribe test also needs an MQTT broker at the address in linkkit.broker, where
 * its own publisher connects.
 */
package com.calsalio.livable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.util.encoders.Hex;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "com.sawell.livable/";
    private MainActivity activity;
    private BinaryMessenger dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Blocks for up to timeoutMillis and gives null when nothing was sent, which the tests use to
     * assert that no reply came.
     */
    private Object reply(String name, long timeoutMillis) throws InterruptedException {
        return dart.take(CHANNEL + name, timeoutMillis);
    }

    /**
     * Five seconds leaves room for replies that come back from MQTT threads.
     */
    private Object reply(String name) throws InterruptedException {
        return reply(name, 5000);
    }

    /**
     * Keys sit at even positions and values at odd ones; an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Only channels the Dart side posts on are checked here; subscribeTopicStatus and backPressed
     * are only read from in these tests.
     */
    @Test
    public void startListensOnEveryChannelTheDartSidePostsOn() {
        for (String name : new String[]{"requestParamsEncrypt", "subscribeTopic", "coverValue",
                "blueAdapter", "LocationManager", "toUnicode"}) {
            assertTrue(name, dart.hasHandler(CHANNEL + name));
        }
    }

    @Test
    public void requestParamsEncryptSendsEncryptedDataAndSign() throws Exception {
        // These 16 bytes serve as both the AES-128 key and the CBC IV in the decryption below.
        String key = "0123456789abcdef";
        dart.post(CHANNEL + "requestParamsEncrypt",
                map("sessionid", "s1", "secretKey", key, "data", "{\"a\":1}", "timestamp", "42"));
        // The reply is a JSON body without its braces, as the second assertion shows, so braces
        // are added before parsing.
        JSONObject sent = JSON.parseObject("{" + reply("requestParamsEncrypt") + "}");
        String data = sent.getString("data");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
        // The data is Base64 written with '-', '_' and '.' in place of '+', '/' and '=', so those
        // are mapped back before decoding.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(
                data.replace("-", "+").replace("_", "/").replace(".", "=")));
        assertEquals("{\"a\":1}", new String(plain, StandardCharsets.UTF_8));
        // The sign is the MD4 hex of key, the literal app id, the encrypted data, "json", session
        // id, timestamp, "2.0" and the key again, in that order.
        assertEquals(md4(key + "YOUR_APP_ID" + data + "json" + "s1" + "42" + "2.0" + key), sent.getString("sign"));

        // Empty data stays empty rather than being encrypted, and it drops out of the signed
        // string.
        dart.post(CHANNEL + "requestParamsEncrypt",
                map("sessionid", "s1", "secretKey", key, "data", "", "timestamp", "42"));
        assertEquals("\"data\":\"\",\"sign\":\"" + md4(key + "YOUR_APP_ID" + "json" + "s1" + "42" + "2.0" + key) + "\"",
                reply("requestParamsEncrypt"));
    }

    /**
     * Hashes the string's bytes in the platform's default charset and gives 32 lowercase hex
     * digits.
     */
    private static String md4(String s) {
        MD4Digest digest = new MD4Digest();
        digest.update(s.getBytes(), 0, s.getBytes().length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    @Test
    public void subscribeTopicPassesDeviceMessagesUntilUnsubscribed() throws Exception {
        // Status "1" asks to subscribe; the loop skips other status messages until connectState
        // "1" arrives, and a null after 5 s of silence ends it so the assertion fails.
        dart.post(CHANNEL + "subscribeTopic", map("status", "1", "productKey", "pk1", "deviceName", "dev1", "deviceSecret", "s"));
        Object status;
        do {
            status = reply("subscribeTopicStatus");
        } while (status != null && !"{\"connectState\":\"1\"}".equals(status));
        assertEquals("{\"connectState\":\"1\"}", status);

        // A second client with its own id stands in for the platform and publishes on the device's
        // /pk1/dev1/user/get topic.
        MqttClient platform = new MqttClient(System.getProperty("linkkit.broker", "tcp://127.0.0.1:1883"),
                "platform", new MemoryPersistence());
        platform.connect();
        try {
            // Payloads are JSON bodies without braces; the message carrying an action is expected
            // never to reach Dart, so only the second one is answered and nothing follows within
            // 500 ms.
            platform.publish("/pk1/dev1/user/get", "\"action\":\"ping\"".getBytes(), 0, false);
            platform.publish("/pk1/dev1/user/get", "\"devicename\":\"dev1\",\"payload\":\"0102\"".getBytes(), 0, false);
            assertEquals(map("devicename", "dev1", "payload", "0102"), JSON.parseObject((String) reply("subscribeTopic")));
            assertNull(reply("subscribeTopic", 500));

            // Status "0" with the same device leaves the topic, and a later publish must not come
            // through within 1 s.
            dart.post(CHANNEL + "subscribeTopic", map("status", "0", "productKey", "pk1", "deviceName", "dev1"));
            platform.publish("/pk1/dev1/user/get", "\"devicename\":\"dev1\",\"payload\":\"0304\"".getBytes(), 0, false);
            assertNull(reply("subscribeTopic", 1000));
        } finally {
            // The platform client is closed in finally, so a failed assertion does not leave its
            // broker connection open.
            platform.disconnect();
            platform.close();
        }
    }

    @Test
    public void coverValueGivesHexOfNumbersAndGb2312OfChinese() throws Exception {
        // Type "1" treats the value as a number: 300 is 0x12c, padded to the four digits "012c".
        dart.post(CHANNEL + "coverValue", map("value", "300", "type", "1"));
        assertEquals("012c", reply("coverValue"));
        dart.post(CHANNEL + "coverValue", map("value", "中文", "type", "0"));
        // Type "0" gives each character's two GB2312 bytes as eight hex digits, 中 as 0000d6d0 and
        // 文 as 0000cec4, followed by zeros to 40 digits in all.
        assertEquals("0000d6d0" + "0000cec4" + "000000000000000000000000", reply("coverValue"));
    }

    @Test
    public void toUnicodeEscapesEachChar() throws Exception {
        dart.post(CHANNEL + "toUnicode", "中文");
        assertEquals("\\u4e2d\\u6587", reply("toUnicode"));
    }

    @Test
    public void blueAdapterAsksToEnableAndPassesOnTheAnswer() throws Exception {
        // A null message is enough; the handler is expected to start the Bluetooth enable request
        // with request code 1.
        dart.post(CHANNEL + "blueAdapter", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
        assertEquals(1, started.requestCode);

        // Each result on the same intent gives exactly one reply: true for RESULT_OK and false for
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(true, reply("blueAdapter"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, reply("blueAdapter"));
    }

    @Test
    public void locationAsksForPermissionThenReportsProvidersAndWifi() throws Exception {
        // Without the permission, a post only requests ACCESS_FINE_LOCATION, and nothing is sent
        // within 200 ms.
        dart.post(CHANNEL + "LocationManager", null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(reply("LocationManager", 200));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Home");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo);
        // With the permission and both providers enabled, the answer is locationStatus "2"
        // together with the connected SSID.
        dart.post(CHANNEL + "LocationManager", null);
        assertEquals(map("locationStatus", "2", "ssid", "Home"), JSON.parseObject((String) reply("LocationManager")));

        // With only GPS enabled, the answer is status "1" and an empty ssid, even though the Wi-Fi
        // connection still reports Home.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        dart.post(CHANNEL + "LocationManager", null);
        assertEquals(map("locationStatus", "1", "ssid", ""), JSON.parseObject((String) reply("LocationManager")));
    }

    @Test
    public void backKeyIsPassedOn() throws Exception {
        // Back sends 1 on backPressed and also finishes the activity.
        activity.onBackPressed();
        assertEquals(1, reply("backPressed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publicCallsNameFaultsAndWriteHex() {
        // Code 179 gives a named fault followed by ",7", 0 gives just "0", and 180 gives the
        // unknown-alarm text with ",7".
        assertEquals("二次泵故障,7", activity.covertTipContent(7, 179));
        assertEquals("0", activity.covertTipContent(7, 0));
        assertEquals("未知报警,7", activity.covertTipContent(7, 180));
        // Each byte becomes two lowercase hex digits and a space; -1 is printed unsigned as ff.
        assertEquals("01 ff ", MainActivity.byteListTo16String(Arrays.asList((byte) 1, (byte) -1)));
    }
}
