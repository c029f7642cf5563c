/*
 * Stand-in for the modified Subsampling Scale Image View's default image event listener (names as
 * the code imports them): every event is ignored unless a subclass overrides it.
 */
package com.a.a.a;

public class i {

    /** The view knows the image's size and can draw it. */
    public void a() {
    }

    /** The full image is decoded and shown. */
    public void b() {
    }

    /** The preview could not be decoded. */
    public void a(Exception e) {
    }

    /** The image could not be decoded. */
    public void b(Exception e) {
    }

    /** A tile could not be decoded. */
    public void c(Exception e) {
    }
}
