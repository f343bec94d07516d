package com.alvovan.lib.artist.utils;

/**
 * The library's AsyncTask: the platform's, with its executeOnExecutor and SERIAL_EXECUTOR.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
