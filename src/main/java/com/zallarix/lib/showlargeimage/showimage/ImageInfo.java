/*
 * Parcelable holder for an image's name, path, source URL, MIME type and source type, which can be
 * copied or sent through a Parcel.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
    public String name;
    public String path;
    public String sourceUrl;
    public String mimeType;
    public int sourceType;

    public ImageInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either one breaks unparceling.
     */
    protected ImageInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        sourceType = in.readInt();
        mimeType = in.readString();
        sourceUrl = in.readString();
    }

    /**
     * Copies field references; the String fields are immutable, so sharing them is harmless.
     */
    public ImageInfo(ImageInfo info) {
        this.name = info.name;
        this.path = info.path;
        this.sourceType = info.sourceType;
        this.mimeType = info.mimeType;
        this.sourceUrl = info.sourceUrl;
    }

    /**
     * Android's Parcelable contract looks up this static field, named CREATOR, to rebuild
     * instances.
     */
    public static final Creator<ImageInfo> CREATOR = new ImageInfoCreator();

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(sourceType);
        dest.writeString(mimeType);
        dest.writeString(sourceUrl);
    }
}
