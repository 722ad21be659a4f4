/*
 * Looks up Android resource ids by name at run time. Each helper passes one fixed resource type
 * and the context's own package name to Resources.getIdentifier, which returns 0 when no resource
 * of that name and type exists, so callers should check for zero before using the id.
 */
package com.belvatro.android.gt.sdk.share.util;

import android.content.Context;

public class ResourceHelper {
	public static int dimen2id(Context context, String name) {
		// The package comes from the context, so only resources packaged under that application's
		// package name are found.
		return context.getResources().getIdentifier(name, "dimen",
				context.getPackageName());
	}

	public static int drawable2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public static int id2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	public static int layout2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int string2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static int integer2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "integer",
				context.getPackageName());
	}

	public static int style2id(Context context, String name) {
		return context.getResources().getIdentifier(name, "style",
				context.getPackageName());
	}
}
