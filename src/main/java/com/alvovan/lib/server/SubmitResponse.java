package com.alvovan.lib.server;

/**
 * The server's answer to a submitted game: the album id it is published under, or why it was
 * refused.
 */
public class SubmitResponse {

	private final boolean success;
	private final String failReason;
	private final String albumId;

	/**
	 * Holds the values as given. Nothing here ties failReason or albumId to success.
	 */
	public SubmitResponse(boolean success, String failReason, String albumId) {
		this.success = success;
		this.failReason = failReason;
		this.albumId = albumId;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getFailReason() {
		return failReason;
	}

	public String getAlbumId() {
		return albumId;
	}
}
