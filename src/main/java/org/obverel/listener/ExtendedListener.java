/*
 * Declares no members of its own: a BaseListener under its own type name.
 */
package org.obverel.listener;

import org.obverel.BaseListener;

public interface ExtendedListener extends BaseListener {
}
