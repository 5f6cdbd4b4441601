/*
 * Plain data for one album and its tracks. Public fields let Gson fill them directly, and both
 * classes are Serializable, so an album and its track list can travel in Intent extras. checked
 * and collect are screen state set through the setters, not part of the album's content.
 */
package com.elneto.mibaby.discover.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A story or song album of the "works" list, read with Gson: its id, name, author and audios (the
 * tracks MusicService plays). checked marks the album playing, collect an album in the collection.
 */
public class StoryMusic implements Serializable {

	public String id;
	public String name;
	public String author;
	/**
	 * Starts as an empty list, so when the JSON has no audios field the list is empty instead of
	 * null.
	 */
	public ArrayList<AudiosBean> audios = new ArrayList<AudiosBean>();
	public boolean checked;
	public boolean collect;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	/** An ArrayList, so the screens can hand it to MusicService as a Serializable extra. */
	public List<AudiosBean> getAudios() {
		return audios;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	/** One track: its name, the address it plays from and its length. */
	public static class AudiosBean implements Serializable {
		public String name;
		public String play_url;
		public int duration;

		public String getName() {
			return name;
		}

		public String getPlay_url() {
			return play_url;
		}

		public int getDuration() {
			return duration;
		}
	}
}
