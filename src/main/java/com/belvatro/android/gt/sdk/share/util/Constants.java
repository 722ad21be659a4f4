/*
 * Empty constants interface for the share utilities; it declares no members.
 */
package com.belvatro.android.gt.sdk.share.util;

public interface Constants {
}
