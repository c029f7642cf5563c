/*
 * Keeps string keys and values in a JSONObject and stores them in one file as DesCipher
 * ciphertext. The constructor loads the file, and if loading fails it starts empty. put changes
 * only memory and sets dirty; save writes the file only when dirty; putAndSave does both. put, get
 * and save are synchronized on the instance.
 */
package com.evtevel.extend;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore {
	private String directory = null;
	private String fileName = null;
	private JSONObject data = null;
	/**
	 * Set by put and cleared only after a successful write, so a failed save is tried again on the
	 * next save.
	 */
	private boolean dirty = false;

	/* 新创建的还是原来都有 */
	private boolean fresh = true;

	public JsonFileStore(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
		load();
	}

	private void load() {
		boolean loaded = false;
		// directory is joined to fileName directly, so it must end with a path separator.
		File f = new File(directory + fileName);
		if (f.exists()) {
			// The file holds hex digits, one byte per character, so its length in bytes matches
			// its character count.
			int len = (int) f.length();
			try {
				FileReader reader = new FileReader(f);
				BufferedReader bReader = new BufferedReader(reader);
				char[] buff = new char[len];
				bReader.read(buff);
				bReader.close();
				
				// The password must match the one used in save.
				String src = DesCipher.decrypt(new String(buff), "DES_KEY_PLACEHOLDER");
				data = new JSONObject(src);
				
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Any failure (missing file, read error, decrypt error or bad JSON) leaves an empty object
		// and keeps fresh true.
		if (!loaded) {
			data = new JSONObject();
		} else {
			fresh = false;
		}
	}

	public synchronized void put(String key, String value) {
		try {
			data.put(key, value);
			dirty = true;
			fresh = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void putAndSave(String key, String value) {
		put(key, value);
		save();
	}

	public synchronized String get(String key) {
		String result = null;
		try {
			// A missing key throws a JSONException, so get returns null.
			result = data.getString(key);
		} catch (JSONException e) {
		}
		return result;
	}

	public synchronized void save() {
		if (dirty) {
			File f = new File(directory + fileName);
			FileWriter writer = null;
			try {
				// createNewFile does nothing if the file already exists; the FileWriter truncates
				// it.
				f.createNewFile();
				writer = new FileWriter(f);
				BufferedWriter bWriter = new BufferedWriter(writer);
				String src = DesCipher.encrypt(data.toString(), "DES_KEY_PLACEHOLDER");
				char[] buff = new char[src.length()];
				src.getChars(0, src.length(), buff, 0);
				bWriter.write(buff);
				bWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				return;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				return;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				return;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				return;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return;
			}
			dirty = false;
		}
	}

	/**
	 * Removes only the file; the data in memory and the dirty flag stay as they are, so a later
	 * save writes the file again if dirty is set.
	 */
	public void delete() {
		File f = new File(directory + fileName);
		if (f.exists()) {
			f.delete();
		}
	}
}
