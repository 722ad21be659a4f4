/*
 * Holds the metadata of a downloadable component as a serializable record: id, package name,
 * version code and name, md5, file path, download URL and flag. fromJsonObject and toJsonObject
 * use the same eight keys, so a JSON round trip carries every field, and toJsonString gives the
 * compact text form.
 */
package com.huawei.deviceCloud.microKernel.manager.update.info;

import com.huawei.deviceCloud.microKernel.util.EXLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentInfo implements Serializable {
    private static final EXLogger logger = EXLogger.getInstance();

    /**
     * The opt lookups never throw on absent keys: a missing int becomes 0 and a missing string
     * becomes "". The json argument itself must not be null.
     */
    public static ComponentInfo fromJsonObject(JSONObject json) {
        ComponentInfo info = new ComponentInfo();
        info.componentID = json.optInt("componentID");
        info.setPackageName(json.optString("packageName"));
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName");
        info.md5 = json.optString("md5");
        info.filePath = json.optString("filePath");
        info.downloadURL = json.optString("downloadURL");
        info.flag = json.optInt("flag");

        return info;
    }

    public int componentID = 0;
    /**
     * Unlike the other fields, this one is private, so the JSON conversion reads and writes it
     * through its getter and setter.
     */
    private String packageName = "";
    public int versionCode = 0;
    public String versionName = "";
    public String md5 = "";
    public String filePath = "";
    public String downloadURL = "";
    public int flag = 0;

    public int getComponentID() {
        return componentID;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFlag() {
        return flag;
    }

    public String getMd5() {
        return md5;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setComponentID(int componentID) {
        this.componentID = componentID;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * If a put fails, the error is logged and the partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("componentID", componentID);
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("md5", md5);
            jsonObject.put("filePath", filePath);
            jsonObject.put("downloadURL", downloadURL);
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            logger.e("Fail to set ComponentInfo", e);
        }
        return jsonObject;
    }

    /**
     * Produces the compact single-line JSON text of toJsonObject.
     */
    public String toJsonString() {
        return toJsonObject().toString();
    }
}
