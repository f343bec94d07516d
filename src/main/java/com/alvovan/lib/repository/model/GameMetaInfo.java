package com.alvovan.lib.repository.model;

/**
 * What is known of a game besides its pages: its key in the store (null when never published).
 */
public class GameMetaInfo {

	public String storePk;

	public GameMetaInfo() {
	}
}
