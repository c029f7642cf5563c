/*
 * Receives SoundPool load completions. On success it plays any effect that playEffect is waiting
 * on and wakes that waiter.
 */
package org.evtevel.lib;

import android.media.SoundPool;

public class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {

	final SoundEffects manager;

	public SoundLoadCompleteListener(SoundEffects manager) {
		this.manager = manager;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		// 0 is success. A failed load notifies nobody, so the waiter times out and returns -1.
		if (status == 0) {
			PendingSoundLoad event = (PendingSoundLoad) this.manager.pendingLoads
					.get(soundId);
			// No entry means the load was not started through playEffect's uncached path, or its
			// waiter has already given up.
			if (event != null) {
				// streamId is set before notifyAll, so a woken waiter reads the played stream.
				event.streamId = manager.playLoaded(event.soundPath, soundId,
						event.loop, event.rate, event.pan, event.volume);
				synchronized (event) {
					event.notifyAll();
				}
			}
		}
	}

}
