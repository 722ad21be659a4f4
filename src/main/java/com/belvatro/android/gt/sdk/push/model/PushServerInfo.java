package com.belvatro.android.gt.sdk.push.model;

import java.util.Random;

/**
 * 推送服务器：ip 为逗号分隔的 host:port，messages 为离线消息的 JSON 数组文本
 */
public class PushServerInfo {

	private String ip;
	private String messages;

	public String getIp() {
		return ip;
	}

	/**
	 * Picks uniformly among comma-separated entries: "h1:80,h2:80" yields either one. Spaces are
	 * not trimmed, and ip must be non-null.
	 */
	public String getRandIp() {
		String[] ips = ip.split(",");
		return ips[new Random().nextInt(ips.length)];
	}

	public String getMessages() {
		return messages;
	}

	@Override
	public String toString() {
		return "PushServerInfo ip=" + ip + " messages=" + messages;
	}
}
