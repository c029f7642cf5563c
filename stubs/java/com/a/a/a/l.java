/*
 * Stand-in for the modified Subsampling Scale Image View's preview listener (names as the code
 * imports them).
 */
package com.a.a.a;

public interface l {

    /** The preview bitmap has been drawn. */
    void a();

    /** Loading failed. */
    void b();
}
