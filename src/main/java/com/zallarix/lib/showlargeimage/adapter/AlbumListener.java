/*
 * Empty marker type; the adapter only stores it via setAlbumListener.
 */
package com.zallarix.lib.showlargeimage.adapter;

public interface AlbumListener {
}
