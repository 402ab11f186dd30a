package com.calsalio.livable;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.dm.api.DeviceInfo;
import com.aliyun.alink.linkkit.api.ILinkKitConnectListener;
import com.aliyun.alink.linkkit.api.IoTMqttClientConfig;
import com.aliyun.alink.linkkit.api.LinkKit;
import com.aliyun.alink.linkkit.api.LinkKitInitParams;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectUnscribeListener;
import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;
import com.aliyun.alink.linksdk.tools.AError;
import com.google.gson.Gson;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Runs as the host activity of a Flutter engine; every channel below is bound to that engine's
 * binary messenger, so onCreate must run before any send on them.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Holds the push listener currently registered with LinkKit so that the next subscribe or
     * cancel can unregister it; it stays null until the first subscribe request.
     */
    private IConnectNotifyListener notifyListener;
    //订阅主题状态
    private static final String SUBSCRIBETOPICSTATUS = "com.sawell.livable/subscribeTopicStatus";
    //原生方法回调Flutter
    private static final String COVERVALUE = "com.sawell.livable/coverValue";
    //返回键监听
    private static final String BACKPRESSED = "com.sawell.livable/backPressed";
    //开启蓝牙权限
    private static final String BLUECHANNEL = "com.sawell.livable/blueAdapter";
    //开启定位权限
    private static final String LOCATION = "com.sawell.livable/LocationManager";
    //Flutter传递参数
    private static final String PARAMSCHANNEL = "com.sawell.livable/requestParamsEncrypt";
    //订阅主题
    private static final String SUBSCRIBETOPIC = "com.sawell.livable/subscribeTopic";
    //中文转Unicode
    private static final String TOUNICODE = "com.sawell.livable/toUnicode";
    /**
     * Passed to requestPermissions for fine location; it shares the value 1 with the Bluetooth
     * enable request, but permission results do not arrive in onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Goes into the signature string built by excuteReplyMsg, so the server has to verify
     * signatures with the same value.
     */
    private static final String appid = "YOUR_APP_ID";
    /**
     * CBC mode needs an IV, which is why both encrypt overloads build an IvParameterSpec; for AES
     * that IV must be exactly 16 bytes.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * The channels are static so that callbacks and lifecycle methods such as onActivityResult and
     * onBackPressed can reach them; each call to onCreate replaces them with channels bound to the
     * newest engine.
     */
    static BasicMessageChannel<Object> basicChannel;
    static BasicMessageChannel<Object> topicChannel;
    static BasicMessageChannel<Object> topicStatusChannel;

    /**
     * coverChannel, backChannel, blueChannel, locationChannel and toUnicode each carry both the
     * request and its answer; backChannel has no handler and only sends.
     */
    static BasicMessageChannel<Object> coverChannel;
    static BasicMessageChannel<Object> backChannel;
    static BasicMessageChannel<Object> blueChannel;
    static BasicMessageChannel<Object> locationChannel;
    static BasicMessageChannel<Object> toUnicode;

    /**
     * All handlers are attached here, so a channel receives nothing from Flutter until this method
     * has run once.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        /*
         * 监听返回键
         */
        backChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                BACKPRESSED, StandardMessageCodec.INSTANCE);

        // Receives a map with sessionid, secretKey, data and timestamp, and sends back the
        // encrypted, signed fragment produced by excuteReplyMsg.
        basicChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                PARAMSCHANNEL, StandardMessageCodec.INSTANCE);
        basicChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                // The cast sits outside the try block, so a message that is not a Map throws out
                // of the handler instead of being logged.
                Map<String, String> map = (Map<String, String>) message;
                try {
                    //将Flutter端的数据回传回去
                    basicChannel.send(excuteReplyMsg(map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This one channel handles both directions: Flutter sends subscribe or unsubscribe
        // requests on it, and the push listener later sends device messages back on it.
        topicChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                SUBSCRIBETOPIC, StandardMessageCodec.INSTANCE);
        //订阅主题回调
        topicStatusChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                SUBSCRIBETOPICSTATUS, StandardMessageCodec.INSTANCE);
        //订阅设备
        topicChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                // The map must carry productKey and deviceName, and also deviceSecret when
                // subscribing, because both subscribe and cancel build the same topic path from
                // them.
                Map<String, String> map = (Map<String, String>) message;
                //0取消订阅，1订阅
                if (Integer.valueOf(map.get("status")) == 1){
                    Log.d("TAG","android 订阅主题");
                    subscribeTopic(map);
                }else {
                    Log.d("TAG","android 取消订阅主题");
                    cancelSubscribeTopic(map);
                }
            }
        });
        // Converts a value into a hex string for device writes: type "1" gives a two-byte number,
        // and any other type gives a 20-byte GB2312 text block.
        coverChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                COVERVALUE, StandardMessageCodec.INSTANCE);
        coverChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                //Flutter传递数据
                Map<String,String> map = (Map<String, String>) message;
                //value 要转换的值
                String value = map.get("value");
                //type 0-中文  1-其他
                String type = map.get("type");
                // The map must contain "type", because equals is called on it directly.
                if (type.equals("1")){
                    //高字节与低字节分别转成16进制
                    byte k = (byte) (Integer.valueOf(value)/256);
                    String num = byteTo16String(k).replace(" ","");
                    k= (byte) (Integer.valueOf(value)%256);
                    String num1= byteTo16String(k).replace(" ","");
                    coverChannel.send(num+num1);
                }
                else {
                    // The 20 zero bytes form five 4-byte slots, one per character. paresDeviceName
                    // reads back the last two bytes of each slot from this same layout.
                    byte[] gb2312 = new byte[]{0,0,0,0,
                            0,0,0,0,
                            0,0,0,0,
                            0,0,0,0,
                            0,0,0,0};

                    char[] chars = value.toCharArray();

                    Log.i("ContentValues", "onMessage: " + value.toCharArray());
                    // Only the first five characters are encoded; any further characters are
                    // dropped.
                    for (int i = 0; i < value.length() && i < gb2312.length / 4; i++) {
                        String str = chars [i]+ "";
                        byte [] tempGb2312 = new byte[]{};
                        byte [] gb2312Temp = new byte[]{0,0,0,0};
                        //当前汉字转成gb2312
                        try {
                            // If the charset lookup fails, tempGb2312 stays empty and this
                            // character's slot stays all zero.
                            tempGb2312 = str.getBytes("GB2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        //右对齐填入4个字节
                        for (int j = tempGb2312.length-1; j >=0; j--) {
                            gb2312Temp[4-tempGb2312.length+j]=tempGb2312[j];
                        }
                        gb2312[i*4+0]=gb2312Temp[0];
                        gb2312[i*4+1]=gb2312Temp[1];
                        gb2312[i*4+2]=gb2312Temp[2];
                        gb2312[i*4+3]=gb2312Temp[3];
                    }
                    Log.i("ContentValues", byteTo16String(gb2312));
                    // Spaces are removed, so the result is always 40 hex digits. A single two-byte
                    // character b0 b1 yields "0000" + hex(b0) + hex(b1) followed by 32 zeros.
                    coverChannel.send(byteTo16String(gb2312).replace(" ",""));
                }
            }
        });
        //监听蓝牙
        blueChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                BLUECHANNEL, StandardMessageCodec.INSTANCE);
        // Calls enable() and also launches the system enable dialog; the outcome reaches Flutter
        // only through onActivityResult with request code 1.
        blueChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                Log.d("TAG","android 打开蓝牙功能");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.enable();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        });
        //监听定位
        locationChannel = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                LOCATION, StandardMessageCodec.INSTANCE);
        locationChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                Log.d("TAG","android 打开定位功能");
                // On API 23 and above without fine-location permission, this starts the permission
                // request and returns without sending anything, so Flutter gets no reply to this
                // message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE);
                        return;
                    }
                }
                Map<String,String> map = new HashMap<>();
                final LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
                // 检查定位功能是否开启
                boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isOpenNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // Status "2" needs both the GPS and network providers enabled; if either one is
                // off, the status is "1" and the SSID is empty, and the SSID lookup is skipped.
                if (isOpenGps && isOpenNetWork){
                    map.put("locationStatus","2");
                    String ssid =getWIFISSID();
                    map.put("ssid",ssid);
                }
                else {
                    map.put("locationStatus","1");
                    map.put("ssid","");
                }
                // Sent as a JSON string, for example {"locationStatus":"1","ssid":""}, not as a
                // platform map.
                locationChannel.send(JSON.toJSONString(map));

            }
        });
        //中文转Unicode
        toUnicode = new BasicMessageChannel<>(
                getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                TOUNICODE, StandardMessageCodec.INSTANCE);
        toUnicode.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
                String cnStr = (String) message;
                Log.d("TAG","android 中文转Unicode"+cnToUnicode(cnStr));
                toUnicode.send(cnToUnicode(cnStr));
            }
        });
    }

    /**
     * 订阅主题
     */
    private void subscribeTopic(Map<String,String> params){
        String productKey = params.get("productKey");
        String deviceName = params.get("deviceName");
        String deviceSecret = params.get("deviceSecret");
        // For productKey "pk" and deviceName "dn" the topic is "/pk/dn/user/get";
        // cancelSubscribeTopic builds the same string, so the two always refer to the same topic.
        final String subTopic = "/" + productKey + "/" + deviceName + "/user/get";

        DeviceInfo deviceInfo = new DeviceInfo();
        // 设置productKey（必须）
        deviceInfo.productKey = productKey;
        // 设置deviceName（必须）
        deviceInfo.deviceName = deviceName;
        // 设置deviceSecret（必须）
        deviceInfo.deviceSecret = deviceSecret;
        // No initial property values are reported; the map is passed empty.
        HashMap<String, ValueWrapper> userData = new HashMap<String, ValueWrapper>();
        IoTMqttClientConfig config = new IoTMqttClientConfig(productKey, deviceName, deviceSecret);
        LinkKitInitParams initParams = new LinkKitInitParams();
        initParams.deviceInfo = deviceInfo;
        initParams.propertyValues = userData;
        initParams.mqttClientConfig = config;
        LinkKit.getInstance().init(getContext(), initParams, new ILinkKitConnectListener() {

            @Override
            public void onError(AError aError) {
                Log.i("ContentValues","初始化失败"+aError.getMsg()+" 错误故障代码："+aError.getCode());
                // An init error with this specific code still proceeds to subscribe; every other
                // error code is only logged and nothing is sent to Flutter.
                if (aError.getCode()==1101020){
                    subscribeTopic(subTopic);
                }
            }

            @Override
            public void onInitDone(Object data) {
                Log.i("ContentValues","初始化成功");
                subscribeTopic(subTopic);
            }
        });
        // 取消上次订阅的Push通知监听
        if (notifyListener != null) {
            LinkKit.getInstance().unRegisterOnPushListener(notifyListener);
        }
        notifyListener = new IConnectNotifyListener() {
            @Override
            // topic 消息的Topic
            // aMessage 消息内容
            public void onNotify(String connectId, String topic, AMessage aMessage) {
                // The payload bytes are decoded with the platform default charset.
                String data = new String((byte[]) aMessage.data);
                Gson gson = new Gson();
                // Messages whose text contains "action" anywhere are dropped. Other payloads must
                // be JSON members without the outer braces, such as "temp":25, which are wrapped
                // and parsed by Gson. Gson turns untyped numbers into Double, so that example
                // reaches Flutter as {"temp":25.0}.
                if (!data.contains("action")){
                    Map<String,String> map = gson.fromJson("{" + data + "}", HashMap.class);
                    topicChannel.send(JSON.toJSONString(map));
                }
            }

            @Override
            public boolean shouldHandle(String connectId, String topic) {
                // Returning true routes every topic on the connection to onNotify, not just the
                // one subscribed above.
                return true;
            }

            /**
             *
             * @param s 设备连接ID
             * @param connectState 连接状态
             *
             * 0. CONNECTING(连接中)
             * 1. CONNECTED(已连接)
             * 2. CONNECTFAIL(连接失败)
             * 3. DISCONNECTED(已断连)
             */
            @Override
            public void onConnectStateChange(String s, ConnectState connectState) {
                Map<String,String> map = new HashMap<>();
                Log.i("ContentValues","连接Id"+s+"--连接状态"+connectState);
                // Maps the enum to the string codes "0" to "3"; any other state leaves
                // connectState out, so only connectId is sent.
                switch (connectState){
                    //连接中
                    case CONNECTING:
                        map.put("connectState","0");
                        break;
                    //已连接
                    case CONNECTED:
                        map.put("connectState","1");
                        break;
                    //连接失败
                    case CONNECTFAIL:
                        map.put("connectState","2");
                        break;
                    //已断连
                    case DISCONNECTED:
                        map.put("connectState","3");
                        break;
                    default:
                        break;
                }
                map.put("connectId",s);
                topicStatusChannel.send(JSON.toJSONString(map));
            }
        };
        LinkKit.getInstance().registerOnPushListener(notifyListener);
    }

    /**
     * Subscribes with QoS 0. On success it sends {"connectState":"1"} without a connectId, the
     * same code the push listener uses for CONNECTED. A failure is only logged, so Flutter is not
     * told about it.
     */
    private void subscribeTopic(final String subTopic){
        Log.i("ContentValues","订阅主题: "+subTopic);
        MqttSubscribeRequest subscribeRequest = new MqttSubscribeRequest();
        subscribeRequest.topic = subTopic;
        subscribeRequest.isSubscribe = true;
        subscribeRequest.qos = 0;
        LinkKit.getInstance().subscribe(subscribeRequest, new IConnectSubscribeListener() {

            @Override
            public void onSuccess() {
                Log.i("ContentValues","订阅主题: 成功");
                Map<String,String> topicIdMap = new HashMap<>();
                topicIdMap.put("connectState","1");
                topicStatusChannel.send(JSON.toJSONString(topicIdMap));
            }

            @Override
            public void onFailure(AError aError) {
                Log.i("ContentValues","订阅主题: 失败"+aError.getMsg()+"--"+aError.getSubMsg());
            }
        });
    }


    /*
     * 取消订阅主题
     * @params : 主题相关参数
     * */
    private void cancelSubscribeTopic(Map<String,String> params){
        // The topic must match the one built in subscribeTopic(Map), or the unsubscribe targets a
        // different topic.
        final String subTopic = "/"+params.get("productKey")+"/"+params.get("deviceName")+"/user/get";
        MqttSubscribeRequest subscribeRequest = new MqttSubscribeRequest();
        subscribeRequest.topic = subTopic;
        subscribeRequest.isSubscribe = false;
        LinkKit.getInstance().unsubscribe(subscribeRequest, new IConnectUnscribeListener() {
            @Override
            public void onSuccess() {
                Log.d("TAG", "======================================= onSuccess: Topic 取消订阅成功 =======================================");
            }
            @Override
            public void onFailure(AError aError) {
                Log.d("TAG", "======================================= onFailure: 取消订阅失败 =======================================");
            }
        });

        // 取消Push通知监听
        LinkKit.getInstance().unRegisterOnPushListener(notifyListener);
        // 释放 LinkKit 相关资源
        LinkKit.getInstance().deinit();
    }

    /**
     * 加密请求数据并生成签名
     */
    private String excuteReplyMsg(Map<String,String> encryptParams) throws Exception {
        // Expects sessionid, secretKey, data and timestamp in the map. It encrypts data with
        // secretKey used as both the AES key and the IV, then signs the concatenated fields with
        // MD4.
        String sessionid=encryptParams.get("sessionid");
        String secretKey=encryptParams.get("secretKey");
        String data=encryptParams.get("data");
        String format="json";
        String v="2.0";
        // An empty data string is not encrypted and goes into both the signature and the result as
        // an empty string.
        if(data.length() == 0||data.isEmpty()){
        }else{
            // Base64.DEFAULT inserts line breaks, so CR and LF are stripped. Then '+', '/' and '='
            // become '-', '_' and '.', so for example "ab+/==" becomes "ab-_..".
            data=Base64.encodeToString(encrypt(data,secretKey,secretKey),Base64.DEFAULT).replace("\n","").replace("\r","").replace("+","-").replace("/","_").replace("=",".");
        }
        // The field order is part of the signature: secretKey, appid, data, "json", sessionid,
        // timestamp, "2.0", and secretKey again. The server must concatenate in exactly this order
        // to get the same hash.
        String printStr =
                secretKey+
                        appid+
                        data+
                        format+sessionid+
                        encryptParams.get("timestamp")+
                        v+
                        secretKey;
        String sign = covertEncryption(printStr);
        // Returns JSON members without enclosing braces, for example "data":"Xy-_..","sign":"3f…",
        // and the sign is always 32 hex characters.
        return "\"data\":\""+data+"\",\"sign\":\""+sign+"\"";
    }

    /**
     * MD4加密
     * @param s
     * @return
     */
    private String covertEncryption(String s){
        MD4Digest md4Digest = new MD4Digest();
        md4Digest.update(s.getBytes(),0,s.getBytes().length);
        byte[] digest = new byte[md4Digest.getDigestSize()];
        md4Digest.doFinal(digest,0);
        return Hex.toHexString(digest);
    }
    //数据加密
    public byte[] encrypt(String content, String password, String ivStr) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            byte[] keyString = password.getBytes();
            SecretKeySpec key= new SecretKeySpec(keyString, KEY_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(content.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Takes the transformation from the caller, but an IvParameterSpec is always supplied, so the
     * transformation must accept an IV as CBC does. Any failure returns null.
     */
    public byte[] encrypt(byte[] content, byte[] password,byte[] ivStr,String transform) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(transform);
            SecretKeySpec key = new SecretKeySpec(password, KEY_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(ivStr);//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the Bluetooth enable intent started by the blueChannel handler. OK
        // sends true and CANCELED sends false; any other result code sends nothing.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        blueChannel.send(true);
                        Log.d("TAG", "onActivityResult: OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        blueChannel.send(false);
                        Log.d("TAG", "onActivityResult: CANCELED");
                        break;
                }
        }
    }

    /**
     * Builds the same spaced hex as byteTo16String(byte[]), but from a List<Byte>.
     */
    public static String byteListTo16String(List<Byte> b) {
        StringBuffer sb = new StringBuffer();
        for (Byte byteValue : b) {
            sb.append(byteTo16String(byteValue));
        }
        return sb.toString();
    }
    /**
     * Concatenates the per-byte forms, so {1, -1} gives "01 ff "; callers strip the spaces.
     */
    public static String byteTo16String(byte b[]){
        StringBuffer sb = new StringBuffer();
        for(byte byteValue:b){
            sb.append(byteTo16String(byteValue));
        }
        return sb.toString();
    }
    /**
     * Always returns two lowercase hex digits and a trailing space. Negative bytes are shifted by
     * 256, so -1 gives "ff " and 10 gives "0a ".
     */
    public static String byteTo16String(byte b){
        StringBuffer sb = new StringBuffer();
        if (b < 0){
            sb.append(Integer.toString(b+256, 16)+" ");
        }
        else if (b == 0){
            sb.append("00"+" ");
        }
        else if (b > 0 && b <=15){
            sb.append("0"+Integer.toString(b, 16)+" ");
        }
        else if (b > 15){
            sb.append(Integer.toString(b, 16)+" ");
        }
        return sb.toString();
    }
    /**
     * 汉字转Unicode
     */
    private static String cnToUnicode(String cn) {
        char[] chars = cn.toCharArray();
        String returnStr = "";
        for (int i = 0; i < chars.length; i++) {
            returnStr += "\\u" + String.format("%04x", (int) chars[i]);
        }
        return returnStr;
    }
    /**
     * Produces exactly the same escapes as cnToUnicode, walking the string with charAt.
     */
    private static String cnToUtf8(String cn){
        String returnStr = "";
        for (int i=0;i<cn.length();i++){
            returnStr+="\\u"+String.format("%04x", (int) cn.charAt(i));
        }
        return returnStr;
    }
    //蓝牙解析
    private String paresDeviceName(List<Byte> list){
        Byte[] bs = list.toArray(new Byte[list.size()]);
        //每组两个字节按GBK分别解码
        String name1 = (bs[2]==0?"":"%"+bTo16String(bs[2]))+
                (bs[3]==0?"":"%"+bTo16String(bs[3]));
        String name2 = (bs[6]==0?"":"%"+bTo16String(bs[6]))+
                (bs[7]==0?"":"%"+bTo16String(bs[7]));
        String name3 = (bs[10]==0?"":"%"+bTo16String(bs[10]))+
                (bs[11]==0?"":"%"+bTo16String(bs[11]));
        String name4 = (bs[14]==0?"":"%"+bTo16String(bs[14]))+
                (bs[15]==0?"":"%"+bTo16String(bs[15]));
        String name5 = (bs[18]==0?"":"%"+bTo16String(bs[18]))+
                (bs[19]==0?"":"%"+bTo16String(bs[19]));
        String nameStr;
        try {
            // Each slot is decoded separately, so a two-byte character never spans two slots. If
            // the charset is missing, the whole name becomes empty.
            nameStr = URLDecoder.decode(name1, "GBK") +
                    URLDecoder.decode(name2, "GBK") +
                    URLDecoder.decode(name3, "GBK") +
                    URLDecoder.decode(name4, "GBK") +
                    URLDecoder.decode(name5, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            nameStr = "";
        }
        return nameStr.replaceAll(" ","");
    }

    /**
     * For non-zero bytes this gives two lowercase hex digits without a trailing space, ready to
     * follow a '%'. paresDeviceName never passes it a zero.
     */
    public static String bTo16String(byte b){
        StringBuffer sb = new StringBuffer();
        if (b < 0){
            sb.append(Integer.toString(b+256, 16));
        }
        else if (b == 0){
            sb.append("00"+" ");
        }
        else if (b > 0 && b <=15){
            sb.append("0"+Integer.toString(b, 16));
        }
        else if (b > 15){
            sb.append(Integer.toString(b, 16));
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then 1 is sent on backChannel to tell Flutter that
        // back was pressed.
        super.onBackPressed();
        Log.i("ContentValues", "onBackPressed: -------------------------------");
        backChannel.send(1);
    }

    /**
     * Tries three sources in order: WifiInfo, then the active NetworkInfo's extra info, then the
     * configured network with the same networkId. It moves to the next source whenever the result
     * is empty or "<unknown ssid>".
     */
    public String getWIFISSID() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String str = wifiInfo != null ? wifiInfo.getSSID() : null;
        if (str != null) {
            str = str.trim();
        }

        // Strips one pair of surrounding quotes, so "\"home\"" becomes "home"; the later fallbacks
        // do not go through this step.
        if (!TextUtils.isEmpty(str) && (str.charAt(0) == '"') && (str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        if (TextUtils.isEmpty(str) || "<unknown ssid>".equalsIgnoreCase(str.trim())) {
            NetworkInfo networkinfo = getNetworkInfo(getApplicationContext());
            if (networkinfo != null && networkinfo.isConnected()) {
                if (networkinfo.getExtraInfo() != null) {
                    str = networkinfo.getExtraInfo().replace("\"", "");
                }
            }
        }
        if (TextUtils.isEmpty(str) || "<unknown ssid>".equalsIgnoreCase(str.trim())) {
            str = getSSIDByNetworkId(getApplicationContext());
        }
        return str;
    }

    /**
     * Returns null when the connectivity service is missing or throws, and getWIFISSID treats that
     * null as no connection.
     */
    public NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivitymanager != null) {
                return connectivitymanager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Returns the SSID field of the matching configuration exactly as stored, or "<unknown ssid>"
     * when nothing matches or no list is available.
     */
    private String getSSIDByNetworkId(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            int networkId = manager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) return wifiConfiguration.SSID;
                }
            }
        }
        return "<unknown ssid>";
    }

    /*
     * 故障统一枚举
     * contentId：故障内容编号
     * type：故障类型（0-正常；其余为对应故障）
     * */
    public String covertTipContent(int contentId, int type){
        switch (type){
            case 0 : return "0";//代表正常
            case 1 : return "管道清洗维护提醒"+","+contentId;
            case 2 : return "除菌器更换提醒"+","+contentId;
            case 3 : return "高效增除湿新风机组过滤网更换提醒"+","+contentId;
            case 4 : return "顶面水利混合枢纽通讯故障"+","+contentId;
            case 5 : return "顶面水利混合枢纽进水温度传感器故障"+","+contentId;
            case 6 : return "顶面水利混合枢纽回水温度传感器故障"+","+contentId;
            case 7 : return "顶面水利混合枢纽水压传感器故障"+","+contentId;
            case 8 : return "顶面混水温控器能耗报警"+","+contentId;
            case 9 : return "智慧AI算法中心通讯故障"+","+contentId;
            case 10 : return "智慧AI算法中心高压故障"+","+contentId;
            case 11 : return "智慧AI算法中心低压故障"+","+contentId;
            case 12 : return "地面水利混合枢纽通讯故障"+","+contentId;
            case 13 : return "地面水利混合枢纽进水温度传感器故障"+","+contentId;
            case 14 : return "地面水利混合枢纽回水温度传感器故障"+","+contentId;
            case 15 : return "地面水利混合枢纽水压传感器故障"+","+contentId;
            case 16 : return "地面混水温控器能耗报警"+","+contentId;
            case 17 : return "智慧AI算法中心外置传感器故障故障"+","+contentId;
            case 18 : return "智慧AI算法中心高压故障"+","+contentId;
            case 19 : return "智慧AI算法中心低压故障"+","+contentId;
            case 20 : return "智慧交互终端1温湿度传感器故障"+","+contentId;
            case 21 : return "智慧交互终端2温湿度传感器故障"+","+contentId;
            case 22 : return "智慧交互终端3温湿度传感器故障"+","+contentId;
            case 23 : return "智慧交互终端4温湿度传感器故障"+","+contentId;
            case 24 : return "智慧交互终端5温湿度传感器故障"+","+contentId;
            case 25 : return "智慧交互终端6温湿度传感器故障"+","+contentId;
            case 26 : return "智慧交互终端7温湿度传感器故障"+","+contentId;
            case 27 : return "智慧交互终端8温湿度传感器故障"+","+contentId;
            case 28 : return "智慧交互终端1通讯故障"+","+contentId;
            case 29 : return "智慧交互终端2通讯故障"+","+contentId;
            case 30 : return "智慧交互终端3通讯故障"+","+contentId;
            case 31 : return "智慧交互终端4通讯故障"+","+contentId;
            case 32 : return "智慧交互终端5通讯故障"+","+contentId;
            case 33 : return "智慧交互终端6通讯故障"+","+contentId;
            case 34 : return "智慧交互终端7通讯故障"+","+contentId;
            case 35 : return "智慧交互终端8通讯故障"+","+contentId;
            // Communication alarms for distribution centres 1–32 take types 36 to 67, but not in
            // unit order (type 44 is unit 25), so look up the case instead of computing it.
            case 36 : return "水利输配中心1通讯故障"+","+contentId;
            case 37 : return "水利输配中心2通讯故障"+","+contentId;
            case 38 : return "水利输配中心3通讯故障"+","+contentId;
            case 39 : return "水利输配中心4通讯故障"+","+contentId;
            case 40 : return "水利输配中心5通讯故障"+","+contentId;
            case 41 : return "水利输配中心6通讯故障"+","+contentId;
            case 42 : return "水利输配中心7通讯故障"+","+contentId;
            case 43 : return "水利输配中心8通讯故障"+","+contentId;
            case 44 : return "水利输配中心25通讯故障"+","+contentId;
            case 45 : return "水利输配中心9通讯故障"+","+contentId;
            case 46 : return "水利输配中心10通讯故障"+","+contentId;
            case 47 : return "水利输配中心11通讯故障"+","+contentId;
            case 48 : return "水利输配中心12通讯故障"+","+contentId;
            case 49 : return "水利输配中心13通讯故障"+","+contentId;
            case 50 : return "水利输配中心14通讯故障"+","+contentId;
            case 51 : return "水利输配中心15通讯故障"+","+contentId;
            case 52 : return "水利输配中心16通讯故障"+","+contentId;
            case 53 : return "水利输配中心17通讯故障"+","+contentId;
            case 54 : return "水利输配中心18通讯故障"+","+contentId;
            case 55 : return "水利输配中心19通讯故障"+","+contentId;
            case 56 : return "水利输配中心20通讯故障"+","+contentId;
            case 57 : return "水利输配中心21通讯故障"+","+contentId;
            case 58 : return "水利输配中心22通讯故障"+","+contentId;
            case 59 : return "水利输配中心23通讯故障"+","+contentId;
            case 60 : return "水利输配中心24通讯故障"+","+contentId;
            case 61 : return "水利输配中心26通讯故障"+","+contentId;
            case 62 : return "水利输配中心27通讯故障"+","+contentId;
            case 63 : return "水利输配中心28通讯故障"+","+contentId;
            case 64 : return "水利输配中心29通讯故障"+","+contentId;
            case 65 : return "水利输配中心30通讯故障"+","+contentId;
            case 66 : return "水利输配中心31通讯故障"+","+contentId;
            case 67 : return "水利输配中心32通讯故障"+","+contentId;
            // Inlet sensor alarms run in unit order, so type = 67 + unit: unit 1 is 68 and unit 32
            // is 99.
            case 68 : return "水利输配中心1进水温度传感器故障"+","+contentId;
            case 69 : return "水利输配中心2进水温度传感器故障"+","+contentId;
            case 70 : return "水利输配中心3进水温度传感器故障"+","+contentId;
            case 71 : return "水利输配中心4进水温度传感器故障"+","+contentId;
            case 72 : return "水利输配中心5进水温度传感器故障"+","+contentId;
            case 73 : return "水利输配中心6进水温度传感器故障"+","+contentId;
            case 74 : return "水利输配中心7进水温度传感器故障"+","+contentId;
            case 75 : return "水利输配中心8进水温度传感器故障"+","+contentId;
            case 76 : return "水利输配中心9进水温度传感器故障"+","+contentId;
            case 77 : return "水利输配中心10进水温度传感器故障"+","+contentId;
            case 78 : return "水利输配中心11进水温度传感器故障"+","+contentId;
            case 79 : return "水利输配中心12进水温度传感器故障"+","+contentId;
            case 80 : return "水利输配中心13进水温度传感器故障"+","+contentId;
            case 81 : return "水利输配中心14进水温度传感器故障"+","+contentId;
            case 82 : return "水利输配中心15进水温度传感器故障"+","+contentId;
            case 83 : return "水利输配中心16进水温度传感器故障"+","+contentId;
            case 84 : return "水利输配中心17进水温度传感器故障"+","+contentId;
            case 85 : return "水利输配中心18进水温度传感器故障"+","+contentId;
            case 86 : return "水利输配中心19进水温度传感器故障"+","+contentId;
            case 87 : return "水利输配中心20进水温度传感器故障"+","+contentId;
            case 88 : return "水利输配中心21进水温度传感器故障"+","+contentId;
            case 89 : return "水利输配中心22进水温度传感器故障"+","+contentId;
            case 90 : return "水利输配中心23进水温度传感器故障"+","+contentId;
            case 91 : return "水利输配中心24进水温度传感器故障"+","+contentId;
            case 92 : return "水利输配中心25进水温度传感器故障"+","+contentId;
            case 93 : return "水利输配中心26进水温度传感器故障"+","+contentId;
            case 94 : return "水利输配中心27进水温度传感器故障"+","+contentId;
            case 95 : return "水利输配中心28进水温度传感器故障"+","+contentId;
            case 96 : return "水利输配中心29进水温度传感器故障"+","+contentId;
            case 97 : return "水利输配中心30进水温度传感器故障"+","+contentId;
            case 98 : return "水利输配中心31进水温度传感器故障"+","+contentId;
            case 99 : return "水利输配中心32进水温度传感器故障"+","+contentId;
            // Outlet sensor alarms follow the same pattern, with type = 99 + unit, covering 100 to
            // 131.
            case 100: return "水利输配中心1出水温度传感器故障"+","+contentId;
            case 101: return "水利输配中心2出水温度传感器故障"+","+contentId;
            case 102: return "水利输配中心3出水温度传感器故障"+","+contentId;
            case 103: return "水利输配中心4出水温度传感器故障"+","+contentId;
            case 104: return "水利输配中心5出水温度传感器故障"+","+contentId;
            case 105: return "水利输配中心6出水温度传感器故障"+","+contentId;
            case 106: return "水利输配中心7出水温度传感器故障"+","+contentId;
            case 107: return "水利输配中心8出水温度传感器故障"+","+contentId;
            case 108: return "水利输配中心9出水温度传感器故障"+","+contentId;
            case 109: return "水利输配中心10出水温度传感器故障"+","+contentId;
            case 110: return "水利输配中心11出水温度传感器故障"+","+contentId;
            case 111: return "水利输配中心12出水温度传感器故障"+","+contentId;
            case 112: return "水利输配中心13出水温度传感器故障"+","+contentId;
            case 113: return "水利输配中心14出水温度传感器故障"+","+contentId;
            case 114: return "水利输配中心15出水温度传感器故障"+","+contentId;
            case 115: return "水利输配中心16出水温度传感器故障"+","+contentId;
            case 116: return "水利输配中心17出水温度传感器故障"+","+contentId;
            case 117: return "水利输配中心18出水温度传感器故障"+","+contentId;
            case 118: return "水利输配中心19出水温度传感器故障"+","+contentId;
            case 119: return "水利输配中心20出水温度传感器故障"+","+contentId;
            case 120: return "水利输配中心21出水温度传感器故障"+","+contentId;
            case 121: return "水利输配中心22出水温度传感器故障"+","+contentId;
            case 122: return "水利输配中心23出水温度传感器故障"+","+contentId;
            case 123: return "水利输配中心24出水温度传感器故障"+","+contentId;
            case 124: return "水利输配中心25出水温度传感器故障"+","+contentId;
            case 125: return "水利输配中心26出水温度传感器故障"+","+contentId;
            case 126: return "水利输配中心27出水温度传感器故障"+","+contentId;
            case 127: return "水利输配中心28出水温度传感器故障"+","+contentId;
            case 128: return "水利输配中心29出水温度传感器故障"+","+contentId;
            case 129: return "水利输配中心30出水温度传感器故障"+","+contentId;
            case 130: return "水利输配中心31出水温度传感器故障"+","+contentId;
            case 131: return "水利输配中心32出水温度传感器故障"+","+contentId;
            // General centre alarms use type = 131 + unit, covering 132 to 163.
            case 132: return "水利输配中心1故障"+","+contentId;
            case 133: return "水利输配中心2故障"+","+contentId;
            case 134: return "水利输配中心3故障"+","+contentId;
            case 135: return "水利输配中心4故障"+","+contentId;
            case 136: return "水利输配中心5故障"+","+contentId;
            case 137: return "水利输配中心6故障"+","+contentId;
            case 138: return "水利输配中心7故障"+","+contentId;
            case 139: return "水利输配中心8故障"+","+contentId;
            case 140: return "水利输配中心9故障"+","+contentId;
            case 141: return "水利输配中心10故障"+","+contentId;
            case 142: return "水利输配中心11故障"+","+contentId;
            case 143: return "水利输配中心12故障"+","+contentId;
            case 144: return "水利输配中心13故障"+","+contentId;
            case 145: return "水利输配中心14故障"+","+contentId;
            case 146: return "水利输配中心15故障"+","+contentId;
            case 147: return "水利输配中心16故障"+","+contentId;
            case 148: return "水利输配中心17故障"+","+contentId;
            case 149: return "水利输配中心18故障"+","+contentId;
            case 150: return "水利输配中心19故障"+","+contentId;
            case 151: return "水利输配中心20故障"+","+contentId;
            case 152: return "水利输配中心21故障"+","+contentId;
            case 153: return "水利输配中心22故障"+","+contentId;
            case 154: return "水利输配中心23故障"+","+contentId;
            case 155: return "水利输配中心24故障"+","+contentId;
            case 156: return "水利输配中心25故障"+","+contentId;
            case 157: return "水利输配中心26故障"+","+contentId;
            case 158: return "水利输配中心27故障"+","+contentId;
            case 159: return "水利输配中心28故障"+","+contentId;
            case 160: return "水利输配中心29故障"+","+contentId;
            case 161: return "水利输配中心30故障"+","+contentId;
            case 162: return "水利输配中心31故障"+","+contentId;
            case 163: return "水利输配中心32故障"+","+contentId;
            case 164: return "地面模块漏水故障"+","+contentId;
            case 165: return "顶面模块漏水故障"+","+contentId;
            case 166: return "顶面模块水压过低提醒"+","+contentId;
            case 167: return "地面模块水压过低提醒"+","+contentId;
            case 168: return "高效增除湿新风机组排水泵故障"+","+contentId;
            case 169: return "新风机加湿器故障"+","+contentId;
            case 170: return "智慧交互终端1-8温湿度传感器故障"+","+contentId;
            case 171: return "高效增除湿新风机组通讯故障"+","+contentId;
            case 172: return "高效增除湿新风机组加湿器故障"+","+contentId;
            case 173: return "高效增除湿新风机组-表冷传感器故障"+","+contentId;
            case 174: return "高效增除湿新风机组-新风电机故障"+","+contentId;
            case 175: return "高效增除湿新风机组-排风电机故障"+","+contentId;
            case 176: return "高效增除湿新风机组-压缩机（高压）故障"+","+contentId;
            case 177: return "高效增除湿新风机组-压缩机低压故障"+","+contentId;
            case 178: return "高效增除湿新风机组表冷阀故障"+","+contentId;
            case 179: return "二次泵故障"+","+contentId;
            // Any type outside 0 to 179 still returns a label, the generic unknown-alarm text
            // followed by ",contentId".
            default: return "未知报警"+","+contentId;
        }
    }


}
