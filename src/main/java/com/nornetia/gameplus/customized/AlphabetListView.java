/*
 * Wraps a ListView, created in the constructor, inside a FrameLayout and forwards the adapter and
 * jump-to-position calls to it.
 */
package com.nornetia.gameplus.customized;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

/**
 * 按索引字母分组的列表
 */
public class AlphabetListView extends FrameLayout {

	public ListView listView;

	private HashMap<String, Integer> alphabetIndex;

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps the caller's map object itself, so later changes the caller makes to it are seen here.
	 */
	public void setAlphabetIndex(HashMap alphabetIndex) {
		this.alphabetIndex = alphabetIndex;
	}

	/**
	 * Moves the list to position through setSelection, without animated scrolling.
	 */
	public void SetAlphabetListToPosition(int position) {
		listView.setSelection(position);
	}
}
