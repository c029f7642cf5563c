/*
 * Wraps the AudioManager mode constants in an enum whose constants each carry the platform int.
 * Callers can pass a typed mode and read the raw value back through getValue or toString, while
 * fromValue maps a raw int, such as the result of AudioManager.getMode, back to a constant.
 */
package com.zallarix.mobile.audioclient;

import android.media.AudioManager;

public enum AudioMode {

    MODE_INVALID(AudioManager.MODE_INVALID),
    MODE_CURRENT(AudioManager.MODE_CURRENT),
    MODE_NORMAL(AudioManager.MODE_NORMAL),
    MODE_RINGTONE(AudioManager.MODE_RINGTONE),
    MODE_IN_CALL(AudioManager.MODE_IN_CALL),
    MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);

    /**
     * This is an instance method, so it needs a receiver such as MODE_INVALID, and the receiver is
     * ignored. MODE_CURRENT and any unlisted value fall to MODE_INVALID; for example, passing
     * AudioManager.MODE_CURRENT gives MODE_INVALID.
     */
    public AudioMode fromValue(int value) {

        AudioMode rst = MODE_INVALID;

        switch (value) {
        case AudioManager.MODE_NORMAL:
            rst = MODE_NORMAL;
            break;
        case AudioManager.MODE_RINGTONE:
            rst = MODE_RINGTONE;
            break;
        case AudioManager.MODE_IN_CALL:
            rst = MODE_IN_CALL;
            break;
        case AudioManager.MODE_IN_COMMUNICATION:
            rst = MODE_IN_COMMUNICATION;
            break;
        default:
            rst = MODE_INVALID;
            break;

        }

        return rst;
    }

    /**
     * 初始化
     * 
     * @param value
     */
    private AudioMode(int value) {

        this.value = value;
    }

    private int value;

    @Override
    public String toString() {

        // Prints the raw platform int, not the constant name.
        return String.valueOf(value);
    }

    /**
     * 获取值
     *
     * @return the value
     */
    public int getValue() {

        return value;
    }

}
