/*
 * Holds the play settings for a sound whose load is still in progress. SoundEffects.playEffect
 * waits on this object, and SoundLoadCompleteListener plays it, stores the stream ID and then
 * notifies.
 */
package org.evtevel.lib;

public class PendingSoundLoad{
    /**
     * The SoundEffects instance whose pendingLoads map holds this object.
     */
    final SoundEffects owner;
    public String soundPath;
    public boolean loop;
    public float rate;
    public float pan;
    public float volume;
    public int streamId;

    public PendingSoundLoad(SoundEffects owner, String soundPath,
                            boolean loop, float playbackRate, float pan, float volume){
        this.owner = owner;
        this.soundPath = soundPath;
        this.loop = loop;
        this.rate = playbackRate;
        this.pan = pan;
        this.volume = volume;
        // -1 means not played yet; it stays -1 if the load does not finish before the waiter's
        // timeout.
        streamId = -1;
    }
}
