/*
 * Title, message, size and position that the handler passes to TextInputDialog; the position
 * defaults to zero.
 */
package org.evtevel.lib;

public class DialogParams
{
    public String title = null;
    public String message = null;
    public int width;
    public int height;
    public int posX = 0;
    public int posY = 0;
}
