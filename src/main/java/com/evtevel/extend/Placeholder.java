/*
 * Declares an empty package-private class with no members.
 */
package com.evtevel.extend;

class Placeholder
{
}
