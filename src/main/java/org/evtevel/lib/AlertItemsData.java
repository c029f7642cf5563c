/*
 * Holds the title, message, option labels and outside-tap cancel flag that the handler's items
 * dialog reads from a message's obj field.
 */
package org.evtevel.lib;

public class AlertItemsData
{
    public String message = null;
    public String title = null;
    public String[] items;
    public boolean cancelable;

    public AlertItemsData(String title, String message, String[] items, boolean cancelable)
    {
        this.message = message;
        this.title = title;
        this.items = items;
        this.cancelable = cancelable;
    }
}
