/*
 * Orders SubLoginInfoModel rows by sub name with String.compareTo, so sorting is case-sensitive; a
 * null name or a non-model element throws.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.model.SubLoginInfoModel;

import java.util.Comparator;

/**
 * 子账号按名称排序
 */
public class SortByName implements Comparator<Object> {

	public int compare(Object a, Object b) {
		return ((SubLoginInfoModel) a).getSubname().compareTo(((SubLoginInfoModel) b).getSubname());
	}
}
