package com.evtevel.extend;

import java.io.Serializable;

/**
 * One local notification as the game adds it and DYNotificationService keeps it: id, texts, due
 * time in epoch seconds, repeat code and sound.
 */
public class LocalNotificationMessage implements Serializable {
	/**
	 * This class has no serialVersionUID. Adding, removing or retyping a field can make objects
	 * serialized before the change unreadable.
	 */
	public int id;
	public String title;
	public String message;
	public long time;
	public int repeat;
	public boolean sound;
	public String soundUri;

	/**
	 * Leaves every field at its default: null texts, 0 time and no sound.
	 */
	public LocalNotificationMessage() {
	}

	public LocalNotificationMessage(String title, String message, long time, int repeat,
			boolean sound, String soundUri, int id) {
		this.title = title;
		this.message = message;
		this.time = time;
		this.repeat = repeat;
		this.sound = sound;
		this.soundUri = soundUri;
		this.id = id;
	}
}
