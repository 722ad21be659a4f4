// Stand-in for the Weibo SDK (Weibo sign-in is not rebuilt here): the request parameters, in order.
package com.sina.weibo.sdk.auth;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

    private final List<String[]> params = new ArrayList<String[]>();

    public void add(String key, String value) {
        params.add(new String[] {key, value});
    }

    public int size() {
        return params.size();
    }

    public String getKey(int i) {
        return params.get(i)[0];
    }

    public String getValue(int i) {
        return params.get(i)[1];
    }
}
