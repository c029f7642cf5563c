/*
 * Holds the title and message that a message's obj carries to the handler's alert and exit
 * dialogs.
 */
package org.evtevel.lib;

public class AlertMessageData
{
    public String title = null;
    public String message = null;

    public AlertMessageData(String title, String message)
    {
        this.title = title;
        this.message = message;
    }
}
