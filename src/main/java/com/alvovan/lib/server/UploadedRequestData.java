package com.alvovan.lib.server;

/**
 * A game on its way to the store: what preparing it gave (result, or failReason), the upload its
 * files went to (null when only the data is sent), the store key of its album (null for a new
 * one), the publish choices, and the server's answer to the submit.
 */
public class UploadedRequestData {

	/**
	 * A plain holder with no checks. Each field stays at Java's default (false, null or 0) until
	 * set.
	 */
	public boolean result;
	public String failReason;
	public String uploadId;
	public String albumId;
	public String name;
	public String description;
	public int langId;
	public int ageId;
	public int catId;
	public int pblic;
	public SubmitResponse submitResponse;
}
