// Stand-in for the Facebook SDK's Sharer: the result type of a share dialog.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
