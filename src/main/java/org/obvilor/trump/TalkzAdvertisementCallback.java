package org.obvilor.trump;

public interface TalkzAdvertisementCallback {
	/**
	 * Runs on the main thread; adInstance is null when the download failed.
	 */
	void downloadComplete(TalkzAdvertisement adInstance);
}
