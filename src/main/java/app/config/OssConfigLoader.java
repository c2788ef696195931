/*
 * Downloads the remote config files named in a fetched config JSON and stores each one in private
 * storage under the MD5 of its URL. It also records which config key maps to which file in the
 * mapper file RCFOSSConfigMapper. syncOssConfig is the write side: it builds the URL list and
 * downloads every file, making up to five attempts over the whole set. It reports each attempt
 * through OnlineConfigManager and writes the mapper only after all files succeed. loadOssMap is
 * the read side: it reads the mapper, decodes each stored file with decodeData and fills the
 * caller's map.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.ConfigDecryptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import crypto.StringDecryptor;
import statistics.EventFilterManager;

class OssConfigLoader {
    /**
     * Put in front of each parameter value to form the download URL.
     */
    private static final String ossKeyPrefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private final OnlineConfigManager configManager;
    private final OnlineConfigFetcher ossDownloader;

    public OssConfigLoader(OnlineConfigFetcher ossDownloader, OnlineConfigManager configManager) {
        this.ossDownloader = ossDownloader;
        this.configManager = configManager;
    }

    private boolean downloadOssFile(Context context, boolean encrypted, String key, String url, String fileName) throws Exception {
        // Encrypted content with no key fails before any network call, even when the file is
        // already present.
        if (encrypted && TextUtils.isEmpty(key)) {
            OnlineConfigUtils.print("【OSS】文件加密 但密钥为空，失败");
            return false;
        } else if (isFileDownloaded(context, fileName)) {
            OnlineConfigUtils.print("【OSS】文件已经下载过, fileName:" + fileName);
            return true;
        } else {
            String downloadFileContent = ossDownloader.downloadFileContent(url);
            OnlineConfigUtils.print("【OSS】下载文件内容 = " + url);
            // Decryption is skipped for empty content, which is then stored as is. Only null
            // content counts as a failed download.
            if (!TextUtils.isEmpty(downloadFileContent) && encrypted) {
                downloadFileContent = CipherUtils.decrypt(downloadFileContent, key, "0000000000000000");
            }
            if (downloadFileContent != null) {
                // Content decrypted with the remote key is re-encrypted with the local key and
                // prefixed before being written.
                OnlineConfigUtils.writeContentToFile(context, fileName, OnlineConfigUtils.encodeData(downloadFileContent));
                return true;
            }
            OnlineConfigUtils.print("【OSS】下载文件内容出现异常");
            return false;
        }
    }

    public static void loadOssMap(ConcurrentHashMap<String, String> map) {
        // With no mapper file nothing is loaded and the map is left as it was.
        if (OnlineConfigUtils.isFileExisted(AppContext.curApp(), "RCFOSSConfigMapper")) {
            String configContent = OnlineConfigUtils.readFile(AppContext.curApp(), "RCFOSSConfigMapper");
            // Any read or parse error ends the loop. Keys before the failing one stay in the map,
            // and keys after it are left out.
            try {
                if (!TextUtils.isEmpty(configContent)) {
                    OnlineConfigUtils.print("OSS配置文件内容 = " + configContent);
                }
                JsonObject mapperObj = new JsonParser().parse(configContent).getAsJsonObject();
                for (String configKey : mapperObj.keySet()) {
                    String fileName = mapperObj.get(configKey).getAsString();
                    String fileContent = OnlineConfigUtils.readFile(AppContext.curApp(), fileName);
                    String decodeData = OnlineConfigUtils.decodeData(fileContent);
                    OnlineConfigUtils.print("" + configKey + " value:" + decodeData);
                    map.put(configKey, decodeData);
                    if ("nds_event_filter".equals(configKey)) {
                        // The filter value is passed on as a JSON string primitive, not parsed
                        // into an object here.
                        EventFilterManager.getInstance().parseEventFilter(new JsonPrimitive(decodeData));
                    }
                }
            } catch (Exception e) {
                OnlineConfigUtils.print("解析OSS配置文件出现异常");
            }
        }
    }

    private boolean isFileDownloaded(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An empty file counts as not downloaded, so a zero-length leftover is fetched again.
        return file.exists() && file.length() > 0;
    }

    /**
     * @return true：跟新成功  false：更新失败
     */
    boolean syncOssConfig(Context context, JsonObject jsonObject) {
        // Without ossUrlParam, any previous mapper is deleted and the call still reports success.
        // With ossUrlParam, any exception returns false and leaves the existing mapper unchanged.
        if (jsonObject.has("ossUrlParam")) {
            try {
                JsonArray urlParams = jsonObject.getAsJsonArray("ossUrlParam");
                JsonObject encryptionFlags = jsonObject.getAsJsonObject("ossUrlEncryption");
                JsonElement elementKey = jsonObject.get("remoteOssSecretKey");
                // A missing remoteOssSecretKey gives a null key, which matters only for entries
                // flagged as encrypted.
                String key = null == elementKey ? null : elementKey.getAsString();
                Map<String, String> ossUrlParamMap = new HashMap<>();
                JsonObject paramValues = jsonObject.getAsJsonObject("paramValueMap");
                Iterator<JsonElement> it = urlParams.iterator();

                // Only names that also appear in paramValueMap become downloads. Example:
                // ossUrlParam [a, b] with paramValueMap {a: x} yields one download, for a.
                while (it.hasNext()) {
                    String paramName = it.next().getAsString();
                    if (paramValues.has(paramName)) {
                        ossUrlParamMap.put(paramName, paramValues.get(paramName).getAsString());
                    }
                }
                OnlineConfigUtils.print("【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());
                JsonObject ossMapperObj = new JsonObject();
                // last URL handled, sent with the download event
                String historyUrl = "";
                int i = 0;
                boolean downLoadSuccess = false;
                // up to 5 attempts over all files
                while (i < 5) {
                    String requestUuid = UUID.randomUUID().toString();
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        Iterator<String> keyIterator = ossUrlParamMap.keySet().iterator();
                        while (keyIterator.hasNext()) {
                            String paramKey = keyIterator.next();
                            boolean encrypted = false;
                            if (null != encryptionFlags) {
                                JsonElement encryptElement = encryptionFlags.get(paramKey);
                                // If the key is missing from ossUrlEncryption, or ossUrlEncryption
                                // itself is missing, the file is treated as plain text.
                                encrypted = null != encryptElement && encryptElement.getAsBoolean();
                            }
                            String ossUrl = ossKeyPrefix + ossUrlParamMap.get(paramKey);
                            String secureFileName = ConfigDecryptor.getMD5String(ossUrl);
                            historyUrl = ossUrl;
                            if (downloadOssFile(context, encrypted, key, ossUrl, secureFileName)) {
                                ossMapperObj.add(paramKey, new JsonPrimitive(secureFileName));
                            } else {
                                OnlineConfigUtils.print("" + ossUrl);
                                // One failed file aborts the whole attempt. The catch below counts
                                // the failure and the loop retries.
                                throw new RuntimeException("文件下载失败");
                            }
                        }
                        int takeTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                        downLoadSuccess = true;
                        // Attempt numbers are 1-based. Success on the first try reports count 1,
                        // and the third failure reports 3 because i is incremented before
                        // reporting.
                        configManager.notifyOssDownloadEvent(true, historyUrl, requestUuid, i + 1, takeTime);
                        break;
                    } catch (Exception e) {
                        OnlineConfigUtils.print("【OSS】下载文件内容出现异常" + historyUrl);
                        int takeTime = (int) (System.currentTimeMillis() - currentTimeMillis);
                        i++;
                        configManager.notifyOssDownloadEvent(false, historyUrl, requestUuid, i, takeTime);
                    }
                }
                // After five failed attempts, this exception is turned into a false return by the
                // outer catch.
                if (!downLoadSuccess) {
                    OnlineConfigUtils.print("");
                    throw new RuntimeException("文件下载失败");
                }
                // Reached only after every file of one attempt succeeded, so the mapper never
                // points at a partial set.
                OnlineConfigUtils.writeContentToFile(context, "RCFOSSConfigMapper", ossMapperObj.toString());
                OnlineConfigUtils.print("");
            } catch (Exception e) {
                OnlineConfigUtils.print("");
                return false;
            }
        } else {
            if (OnlineConfigUtils.isFileExisted(context, "RCFOSSConfigMapper")) {
                OnlineConfigUtils.print("【OSS】OSS_LOCAL_FILE_NAME delete success:" + OnlineConfigUtils.deleteFile(context, "RCFOSSConfigMapper"));
            }
            OnlineConfigUtils.print("");
        }
        return true;
    }
}
