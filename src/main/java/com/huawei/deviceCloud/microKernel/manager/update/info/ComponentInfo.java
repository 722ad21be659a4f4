package com.huawei.deviceCloud.microKernel.manager.update.info;

import com.huawei.deviceCloud.microKernel.util.EXLogger;

import java.io.Serializable;

import org.c.b_2;
import org.c.c_2;

public class ComponentInfo implements Serializable {
    private static final EXLogger logger = EXLogger.getInstance();

    public static ComponentInfo fromJsonObject(c_2 param) {
        ComponentInfo info = new ComponentInfo();
        info.componentID = param.h("componentID");
        info.setPackageName(param.k("packageName"));
        info.versionCode = param.h("versionCode");
        info.versionName = param.k("versionName");
        info.md5 = param.k("md5");
        info.filePath = param.k("filePath");
        info.downloadURL = param.k("downloadURL");
        info.flag = param.h("flag");

        return info;
    }

    public int componentID = 0;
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

    public c_2 toJsonObject() {
        c_2 jsonObject = new c_2();
        try {
            jsonObject.b("componentID", componentID);
            jsonObject.a("packageName", (Object) getPackageName());
            jsonObject.b("versionCode", versionCode);
            jsonObject.a("versionName", (Object) versionName);
            jsonObject.a("md5", (Object) md5);
            jsonObject.a("filePath", (Object) filePath);
            jsonObject.a("downloadURL", (Object) downloadURL);
            jsonObject.b("flag", flag);
        } catch (b_2 e) {
            logger.e("Fail to set ComponentInfo", e);
        }
        return jsonObject;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }
}
