/*
 * Shows the letters last passed to initList as one column, one letter per line. The list is static
 * and read only in the constructor, so initList must run before the view is built; later calls
 * leave existing views unchanged.
 */
package com.nornetia.gameplus.customized;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 区号列表右侧的索引字母
 */
public class AlphabetView extends TextView {

	private static final List<String> letters = new ArrayList<String>();

	public AlphabetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		StringBuilder sb = new StringBuilder();
		for (String letter : letters) {
			sb.append(letter).append('\n');
		}
		setText(sb);
	}

	public static void initList(List<String> list) {
		letters.clear();
		letters.addAll(list);
	}
}
