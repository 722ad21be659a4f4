/*
 * Looks up resource IDs by name. Most lookups go through ResourceHelper.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.content.Context;

import com.belvatro.android.gt.sdk.share.util.ResourceHelper;

/**
 * 按名称查找资源ID
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return ResourceHelper.layout2id(context, name);
	}

	public static int getId(Context context, String name) {
		return ResourceHelper.id2id(context, name);
	}

	public static int getStringId(Context context, String name) {
		return ResourceHelper.string2id(context, name);
	}

	public static int getStyleId(Context context, String name) {
		return ResourceHelper.style2id(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return ResourceHelper.drawable2id(context, name);
	}

	public static int getStringArrayId(Context context, String name) {
		// getIdentifier returns 0 when no "array" resource of that name exists in this package.
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
