/*
 * Wraps a song with two text keys so that song lists can be sorted by the second key and then by
 * the first.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.support.annotation.NonNull;

import com.zalsarix.musicalbead.model.dao.Song;

public class SortingProxy implements Comparable<SortingProxy> {

	private Song mSong;
	private String name;
	private String secondName;

	public SortingProxy(Song aSong, String aName, String aSecondName) {
		mSong = aSong;
		name = aName;
		secondName = aSecondName;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String aSecondName) {
		secondName = aSecondName;
	}

	public Song getSong() {
		return mSong;
	}

	public void setSong(Song aSong) {
		mSong = aSong;
	}

	/**
	 * Compares secondName first and falls back to name only on a tie. For example, ("Song B",
	 * "Artist A") comes before ("Song A", "Artist B"), and with equal artists "Song A" comes
	 * before "Song B". Both comparisons use case-sensitive String order.
	 */
	@Override
	public int compareTo(@NonNull SortingProxy another) {
		if (secondName.compareTo(another.secondName) == 0) {
			return name.compareTo(another.name);
		}
		else {
			return secondName.compareTo(another.secondName);
		}
	}
}
