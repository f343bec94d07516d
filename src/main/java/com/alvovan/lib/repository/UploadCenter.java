package com.alvovan.lib.repository;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.PublishOptionsResponse;
import com.alvovan.lib.server.SubmitResponse;
import com.alvovan.lib.server.UploadedRequestData;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes games on the server: the publish options (loaded at the start), upload credentials,
 * the upload of a game's files and the submit of its data. Listeners are called on the UI thread.
 */
public class UploadCenter {

	/** onProgress gets the status text and, while files go up, the percent done. */
	public static interface ProgressListener {
		void onProgress(String[] params);

		void onDone(UploadedRequestData result);
	}

	private static final String LOG_TAG = "UploadCenter";
	private static UploadCenter sInstance;

	private PublishOptionsResponse mPublishOptions;
	private String mUploadId;

	public static UploadCenter init() {
		sInstance = new UploadCenter();
		// Until the server answers, and for good if it fails, getPublishOptions returns null.
		sInstance.loadPublishOptions();
		return sInstance;
	}

	public static UploadCenter getInstance() {
		return sInstance;
	}

	/** Asks the server for the publish options; getPublishOptions() has them once it answers. */
	public void loadPublishOptions() {
		RequestsManager.getInstance().post("/publish_options", RequestsManager.form(), new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				try {
					mPublishOptions = new PublishOptionsResponse((JSONObject) object);
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Bad publish options", e);
				}
			}

			@Override
			public void onRequestFailed(String errorMessage) {
				Log.e(LOG_TAG, "No publish options: " + errorMessage);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError error) {
				Log.e(LOG_TAG, "No publish options: " + error);
			}
		});
	}

	public PublishOptionsResponse getPublishOptions() {
		return mPublishOptions;
	}

	/** Asks the server for an upload to put the next game's files in; false when it can't. */
	public boolean createS3Credentials() {
		JSONObject answer = RequestsManager.getInstance().postAndWait("/upload_credentials",
				RequestsManager.form("token", ConnectionManager.getToken()));
		// No answer, a false success or a missing upload_id all mean no upload, so the next
		// prepareGameForUpload sends nothing.
		mUploadId = answer != null && answer.optBoolean("success") ? answer.optString("upload_id", null) : null;
		return mUploadId != null;
	}

	/** Uploads the game's files, its game file as it is now among them, then gives the data to submit. */
	public AsyncTask<UploadedRequestData, String, UploadedRequestData> prepareGameForUpload(MutableGame game,
			ProgressListener listener) {
		// The task keeps the upload id it was given, so a later createS3Credentials doesn't change
		// a task already running.
		return new PrepareTask(game, mUploadId, listener).execute();
	}

	/** Gives the data to submit, with no upload. */
	public AsyncTask<UploadedRequestData, String, UploadedRequestData> prepareGame(MutableGame game,
			ProgressListener listener) {
		return new PrepareTask(game, null, listener).execute();
	}

	/** Sends the data; the listener gets it back with the server's answer, or none if it can't be reached. */
	public void submitUploadedGame(final UploadedRequestData data, final ProgressListener listener) {
		RequestsManager.getInstance().post("/submit", RequestsManager.form("token", ConnectionManager.getToken(),
				"upload_id", data.uploadId, "album_id", data.albumId, "name", data.name, "description",
				data.description, "lang_id", String.valueOf(data.langId), "age_id", String.valueOf(data.ageId),
				"cat_id", String.valueOf(data.catId), "public", String.valueOf(data.pblic)), new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				// The album id the server gave, or an empty string if its answer has none.
				data.submitResponse = new SubmitResponse(true, null, ((JSONObject) object).optString("album_id"));
				listener.onDone(data);
			}

			@Override
			public void onRequestFailed(String errorMessage) {
				data.submitResponse = new SubmitResponse(false, errorMessage, null);
				listener.onDone(data);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError error) {
				// A null response means the server couldn't be reached, as opposed to a refusal.
				data.submitResponse = null;
				listener.onDone(data);
			}
		});
	}

	private static class PrepareTask extends AsyncTask<UploadedRequestData, String, UploadedRequestData> {

		private final MutableGame mGame;
		private final String mUploadId;
		private final ProgressListener mListener;

		PrepareTask(MutableGame game, String uploadId, ProgressListener listener) {
			mGame = game;
			mUploadId = uploadId;
			mListener = listener;
		}

		@Override
		protected UploadedRequestData doInBackground(UploadedRequestData... params) {
			UploadedRequestData data = new UploadedRequestData();
			data.uploadId = mUploadId;
			data.albumId = mGame.metaInfo.storePk;
			data.name = mGame.getName();
			try {
				// Without an upload id nothing is sent, and the result is still true.
				if (mUploadId != null) {
					upload();
				}
				data.result = true;
			} catch (IOException | JSONException e) {
				// The first file that fails stops the upload; the result stays false and the
				// reason is kept.
				data.failReason = e.getMessage();
			}
			return data;
		}

		/** Sends each file of the game's folder, the game file taken from the game as it is now. */
		private void upload() throws IOException, JSONException {
			List<File> files = new ArrayList<File>();
			long total = 0;
			for (File file : new File(mGame.getPath()).listFiles()) {
				// The game file is left out here because it is sent from the game in memory, with
				// any changes not yet saved.
				if (file.isFile() && !file.getName().equals(Game.FILE_NAME)) {
					files.add(file);
					total += file.length();
				}
			}
			// Sent first and not counted in the percent.
			send(Game.FILE_NAME, mGame.toJson().toString().getBytes("UTF-8"));
			long sent = 0;
			for (File file : files) {
				// Each file is read whole and sent as one request.
				byte[] bytes = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(bytes);
				} finally {
					in.close();
				}
				send(file.getName(), bytes);
				sent += file.length();
				// The percent is of the other files' bytes, e.g. 300 of 1200 gives 25; when they
				// are all empty it is 100.
				publishProgress("Uploading...", String.valueOf(total == 0 ? 100 : sent * 100 / total));
			}
		}

		private void send(String name, byte[] bytes) throws IOException {
			JSONObject answer = RequestsManager.getInstance().postAndWait("/upload/" + mUploadId + "/" + name,
					RequestsManager.form("data", Base64.encodeToString(bytes, Base64.NO_WRAP)));
			if (answer == null || !answer.optBoolean("success")) {
				throw new IOException("Can't upload " + name
						+ (answer == null ? "" : ": " + answer.optString("error")));
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// AsyncTask calls this and onPostExecute on the UI thread, so listeners run there.
			mListener.onProgress(values);
		}

		@Override
		protected void onPostExecute(UploadedRequestData result) {
			mListener.onDone(result);
		}
	}
}
