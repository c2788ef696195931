/*
 * Implements DeviceInfoProvider by reading device, telephony and network identifiers from Android
 * system services, network interfaces, a reflected system property, sysfs files and shell
 * commands, and it catches most failures so callers get an empty string, null or a fallback value.
 * The IMEI-style device id, subscriber id and SIM serial are consulted only below Android Q and
 * when PrivacyUtils allows collection, and the first answer is held in static caches for the life
 * of the process. getMac runs a chain of probes chosen by SDK level and caps the result at 17
 * characters. getOsCountryCode falls back from SIM to network to CDMA property to the system
 * locale.
 */
package app.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import privacy.PrivacyUtils;

import com.common.common.AppContext;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.pay.R;
import com.common.route.deviceinfo.DeviceInfoProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceInfoImpl implements DeviceInfoProvider {
    /**
     * Null means not yet resolved; once getDeviceId assigns it, even to "" under an occasion
     * limitation, later calls return it without querying TelephonyManager again.
     */
    private static String deviceIdCache;

    /**
     * Same lazy rule as deviceIdCache, filled by getSubscriberId; null results are stored as "" so
     * the lookup happens only once.
     */
    private static String subscriberIdCache;

    /**
     * Filled by getSimSerialNumber, which may store null from TelephonyManager, and in that case
     * the next call queries again.
     */
    private static String simSerialCache;

    // 返回首个包含 filter 的行；读到末尾未匹配时返回 null，出错时返回已读内容
    private static String runCommandLine(String cmd, String filter) {
        // Lines are appended with no separator, and this text is only returned when an exception
        // stops the loop, since the loop itself exits only through the return inside it.
        String result = "";
        Process process = null;
        try {
            // exec splits the command on whitespace, so "busybox ifconfig" runs busybox with one
            // argument; a missing binary throws here and the method returns "".
            process = Runtime.getRuntime().exec(cmd);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while (true) {
                line = bufferedReader.readLine();
                // The whole matching line is returned, not just the matched part; end of output
                // with no match yields null.
                if (line == null || line.contains(filter))
                    return line;
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // ends the command and closes its streams
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Package-visible entry to readFileContent, used by the background task in getMacFromSysFile.
     */
    static String readFileText(String fileName) throws Exception {
        return readFileContent(fileName);
    }

    /**
     * 获取当前网络IP
     * @return InetAddress
     */
    private static InetAddress getLocalInetAddress() {
        // Result is the first non-loopback address whose text has no colon, so IPv6 forms are
        // skipped and only IPv4 is taken; null if none or on SocketException.
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {

                    ip = en_ip.nextElement();
                    // IPv6 text forms always contain ':', which is what excludes them here.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                // A non-null ip only survives the inner loop through the break, so this stops at
                // the first interface with a usable address.
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Below N the sysfs cache is used; from N through TIRAMISU three probes run in order and the
     * first non-empty result wins; above TIRAMISU, or when all probes fail, the fixed placeholder
     * is returned.
     */
    private static String resolveMacAddress() {
        // 7.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // This branch covers every SDK level below N, and its result is returned even when
            // empty.
            Logger2.LogD("MacAddress", "6.0以上7.0以下");
            return getMacFromSysFile();
        }
        // 7.0 及以上
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            Logger2.LogD("MacAddress", "7.0以上");
            String macAddress = getMacFromInterface();
            if(!TextUtils.isEmpty(macAddress)){
                Logger2.LogD("MacAddress", "7.0以上1");
                return macAddress;
            }

            macAddress = getMacFromInterfaces();
            if(!TextUtils.isEmpty(macAddress)){
                Logger2.LogD("MacAddress", "7.0以上2");
                return macAddress;
            }

            // A non-empty result here can also be the localized net_error text, which getMac then
            // cuts to 17 characters.
            macAddress = getMacFromIfconfig();
            if(!TextUtils.isEmpty(macAddress)){
                Logger2.LogD("MacAddress", "7.0以上3");
                return macAddress;
            }
        }
        return "02:00:00:00:00:00";
    }

    private static String readAll(Reader rd) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[4096];
        // Reader.read returns -1 at end of stream, which ends the loop; a 0-length read just
        // appends nothing and reads again.
        int len = rd.read(buff);
        while (len >= 0) {
            sb.append(buff, 0, len);
            len = rd.read(buff);
        }
        return sb.toString();
    }

    /**
     * IP地址
     */
    private static String getLocalIpAddress() {
        // Unlike getLocalInetAddress, this accepts any non-loopback, non-link-local address, so an
        // IPv6 address can be returned if its interface comes first; "" when none is found.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private static String getMacFromIfconfig() {
        String macSerial = "";
        macSerial = runCommandLine("busybox ifconfig", "HWaddr");
        // Null means the command's output ended without any line containing HWaddr.
        if (macSerial == null) {
            return AppContext.curApp().getString(R.string.net_error);
        } else if (macSerial.length() > 0 && macSerial.contains("HWaddr")) {
            // Skips "HWaddr" (6 characters), drops the final character of the line and the spaces
            // around the address.
            macSerial = macSerial.substring(macSerial.indexOf("HWaddr") + 6, macSerial.length() - 1).trim();
        }
        return macSerial;
    }

    /**
     * Returns the value stored under "MacAddress" if present; otherwise it starts a background
     * read and returns "" at once, so the first call on a device gets "" and a later call gets the
     * stored address once the task has finished.
     */
    private static String getMacFromSysFile() {
        String address = SharedPreferencesUtil.getInstance().getString("MacAddress", "");
        if(!TextUtils.isEmpty(address)){
            return address;
        }else{
            // Each call made before the task stores a value starts another task.
            AppContext.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    InputStreamReader fileReader = null;
                    LineNumberReader br = null;

                    String address = "";
                    try {
                        Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address"); //"cat /sys/class/net/eth0/address 可以取到有线网卡的mac地址"
                         fileReader = new InputStreamReader(process.getInputStream());
                         br = new LineNumberReader(fileReader);
                        String line="";
                        // Keeps the last non-null line, trimmed, so a trailing blank line would
                        // leave address empty and send it to the eth0 fallback.
                        while (line!=null){//读取文本数据
                            line = br.readLine();
                            if (line!=null){
                                address = line.trim();
                            }
                        }
                        if (TextUtils.isEmpty(address)) {
                            // Uppercases the eth0 file and keeps its first 17 characters, the
                            // length of "XX:XX:XX:XX:XX:XX", dropping the trailing newline;
                            // shorter content makes substring throw and nothing is stored.
                            address = (readFileText("/sys/class/net/eth0/address").toUpperCase()).substring(0, 17);
                        }
                        // Only reached when no exception occurred, so the preference holds either
                        // the trimmed wlan0 line as read or the uppercased eth0 value.
                        SharedPreferencesUtil.getInstance().setString("MacAddress", address);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try{
                            if (br!=null){
                                br.close();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                        try{
                            if (fileReader!=null){
                                fileReader.close();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            return "";
        }
    }

    /**
     * Maps the first three digits of the CDMA home operator property to a two-letter country;
     * returns null for unlisted codes, for an empty property (substring throws) or on any
     * reflection failure.
     */
    @SuppressLint("PrivateApi")
    private static String getMccCountryCode() {
        String mcc = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            mcc = (String) getMethod.invoke(c, "ro.cdma.home.operator.numeric");
            // Example: a property of "31000" gives "310", parsed as 310, which falls into the
            // group returning "US".
            int nMcc = Integer.parseInt(mcc.substring(0, 3));

            String cc = null;
            switch (nMcc) {
                case 204:
                    cc = "NL";
                    break;
                case 232:
                    cc = "AT";
                    break;
                case 247:
                    cc = "LV";
                    break;
                case 255:
                    cc = "UA";
                    break;
                case 262:
                    cc = "DE";
                    break;
                case 283:
                    cc = "AM";
                    break;
                case 310:
                case 311:
                case 312:
                case 316:
                    cc = "US";
                    break;
                case 330:
                    cc = "PR";
                    break;
                case 414:
                    cc = "MM";
                    break;
                case 434:
                    cc = "UZ";
                    break;
                case 450:
                    cc = "KR";
                    break;
                case 455:
                    cc = "MO";
                    break;
                case 460:
                    cc = "CN";
                    break;
                case 619:
                    cc = "SL";
                    break;
                case 634:
                    cc = "SD";
                    break;
            }
            return cc;
        } catch (Exception e) {
        }

        return null;
    }

    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        // The mask removes sign-extension bits from the arithmetic shift, so each part stays in 0
        // to 255.
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons, e.g. {0x0A, (byte) 0xFF}
     * gives "0A:FF"; null for an absent or empty array so getMacFromInterfaces can skip interfaces
     * with no hardware address.
     */
    private static String bytesToMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes) {
            // Formatter treats a negative Byte as unsigned for %X, so (byte) 0xFF prints "FF", not
            // a sign-extended value.
            result.append(String.format(Locale.ENGLISH, "%02X:", aByte));
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Any failure, including a null address from getLocalInetAddress, no matching interface or a
     * null hardware address, lands in the catch and yields null.
     */
    private static String getMacFromInterface() {
        String address = null;
        try {
            //localInetAddress 就是当前活动网络的IP，可以是无线WIFI网络的 也可以是移动网络的
            InetAddress localInetAddress = getLocalInetAddress();
            //networkInterface 就是当前活动网络所对应的网络接口
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localInetAddress);

            byte[] macBytes = networkInterface.getHardwareAddress();

            StringBuffer mac = new StringBuffer();
            for (int i = 0; i < macBytes.length; i++) {
                if (i != 0) {
                    mac.append(':');
                }
                String hex = Integer.toHexString(macBytes[i] & 0xFF);
                // 0 + hex concatenates the int 0 with the string, padding a single digit: 0x0A
                // gives "a", then "0a", uppercased later to "0A".
                mac.append(hex.length() == 1 ? 0 + hex : hex);
            }
            address = mac.toString().toUpperCase();
        } catch (Exception ignore) {
        }

        return address;
    }

    /**
     * FileReader decodes with the platform default charset; the whole file is returned as one
     * string.
     */
    private static String readFileContent(String path) throws Exception {
        FileReader fr = new FileReader(path);
        String content = readAll(fr);
        fr.close();
        return content;
    }

    /**
     * Returns the first enumerated interface that reports a hardware address, whichever that is in
     * enumeration order, or null.
     */
    private static String getMacFromInterfaces() {
        String macSerial = null;
        Enumeration<NetworkInterface> nis = null;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (nis == null) {
            return null;
        }
        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            try {
                macSerial = bytesToMac(ni.getHardwareAddress());
                if (macSerial != null) {
                    break;
                }
            } catch (SocketException e) {
                // An interface that throws is skipped and the loop continues with the next one.
                e.printStackTrace();
            }
        }

        return macSerial;
    }

    @Override
    public String getAndroidId() {
        String id = "";
        try {
            id = Settings.Secure.getString(AppContext.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
        }
        // A null ANDROID_ID, or an exception, is reported as "".
        return id != null ? id : "";
    }

    @Override
    public String getBasicServiceSetID() {
        String bssid = "";
        try {
            WifiManager wm = (WifiManager) AppContext.curApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getBSSID's value is returned as is, including null; "" only on exception.
            bssid = wm.getConnectionInfo().getBSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    @Override
    public String getDeviceId() {
        // 高于9.0 或 不允许 返回空
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                !PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        // Only the first call decides: if getOccasionLimitation is true then, "" is cached and
        // returned on every later call.
        if (deviceIdCache == null) {
            if (PrivacyUtils.getOccasionLimitation()) {
                deviceIdCache = "";
            } else {
                String id = "";
                try {
                    // An exception leaves id as "" and that is cached too, so the lookup is not
                    // retried.
                    id = ((TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceIdCache = id != null ? id : "";
            }
        }
        return deviceIdCache;
    }

    @Override
    public String getHardwareSerialNumber() {
        if (!PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        String sn = "";
        try {
            sn = Build.SERIAL;
        } catch (Exception ignore) {
        }
        // Null or Build.UNKNOWN, compared ignoring case, is reported as "".
        return sn == null || sn.equalsIgnoreCase(Build.UNKNOWN) ? "" : sn;
    }

    @Override
    public String getIpAddress() {
        ConnectivityManager connectMgr = (ConnectivityManager) AppContext.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // No active network gives "".
        if (mNetworkInfo == null) {
            return "";
        }
        String ip_address = "";
        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) AppContext.curApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            String ipString = intToIp(ipAddress);
            Logger2.LogD("wifi_ip地址为------"+ipString);
            return ipString;
        }
        // Any network type other than Wi-Fi and mobile falls through to "".
        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            ip_address = getLocalIpAddress();
            Logger2.LogD("本地ip-----"+ip_address);
            return ip_address;
        }
        return "";
    }

    @Override
    public String getLine1Number() {
        String ph = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            // tm's value is returned as is, including null; "" only on exception.
            ph = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ph;
    }

    @Override
    public String getMac() {
        String mAddress = resolveMacAddress();
        // 17 is the length of "XX:XX:XX:XX:XX:XX"; only longer strings, such as the net_error
        // text, are cut.
        if (mAddress!=null&&mAddress.length()>17){
            return mAddress.substring(0,17);
        }else
            return mAddress;
    }

    @Override
    public String getNetworkOperatorName() {
        String name="";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            name = tm.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    public String getOsCountryCode() {
        if (!PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        try {
            final TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                // Requiring two characters accepts only two-letter ISO codes; the result is
                // lowercased, e.g. "CN" gives "cn".
                if (simCountry != null && simCountry.length() == 2) // SIM country code is available
                {
                    return simCountry.toLowerCase();
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // device is not CDMA
                {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) // network country code is available
                    {
                        return networkCountry.toLowerCase();
                    }
                } else {
                    String mobccCc = getMccCountryCode();
                    if (mobccCc != null && mobccCc.length() == 2) {
                        return mobccCc.toLowerCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no telephony source gave a two-letter code or an exception occurred.
        String res = "";

        // From N the first locale of the list is used; older levels read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            res = AppContext.curApp().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            res = AppContext.curApp().getResources().getConfiguration().locale.getCountry();
        }

        // Both branches return the same lowercased value, so an empty or non-two-letter region is
        // returned as is.
        if (res.length() == 2) // system locale contains country code
        {
            return res.toLowerCase();
        }
        return res.toLowerCase();
    }

    @Override
    public String getReceivedSignalStrengthIndicator() {
        String signalstrength="";
        try {
            WifiManager wm = (WifiManager) AppContext.curApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int rssi = wm.getConnectionInfo().getRssi();
            // The RSSI int becomes its decimal text, e.g. -65 gives "-65"; "" on exception.
            signalstrength=signalstrength+rssi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signalstrength;
    }

    @Override
    public String getServiceSetID() {
        String ssid="";
        try {
            WifiManager wm = (WifiManager) AppContext.curApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wm.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssid;
    }

    @Override
    public String getSimOperator() {
        if (!PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }

        String mnc = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.curApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the value TelephonyManager gives, or "" when collection is not allowed or an
            // exception occurs.
            mnc = tm.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mnc;
    }

    @Override
    public String getSimOperatorName() {
        if (!PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }

        String simOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.curApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            simOperatorName = tm.getSimOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simOperatorName;
    }

    @Override
    public String getSimSerialNumber() {
        // Same SDK and privacy gate as getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                !PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        if (simSerialCache == null) {
            if (PrivacyUtils.getOccasionLimitation()) {
                simSerialCache = "";
            } else {
                String sn = "";
                try {
                    TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
                    sn = tm.getSimSerialNumber();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Values longer than 20 characters are truncated to their first 20.
                if (sn != null && sn.length() > 20) {
                    sn = sn.substring(0, 20);
                }
                simSerialCache = sn;
            }
        }
        return simSerialCache;
    }

    @Override
    public String getSubscriberId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                !PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return "";
        }
        if (subscriberIdCache == null) {

            // As in getDeviceId, a limitation seen on the first call is cached as "" for the
            // process lifetime.
            if (PrivacyUtils.getOccasionLimitation()) {
                subscriberIdCache = "";
            } else {
                String id = "";
                try {
                    TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
                    id = tm.getSubscriberId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriberIdCache = id != null ? id : "";
            }
        }
        return subscriberIdCache;
    }

    @Override
    public boolean isNetworkRoaming() {
        // A boxed Boolean unboxed on return; false on exception.
        Boolean roaming = false;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            roaming = tm.isNetworkRoaming();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roaming;
    }
}
