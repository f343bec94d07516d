package com.alvovan.lib.server.listeners;

import com.android.volley.VolleyError;

/**
 * Told how a request to the game's server ended: the server's answer, its refusal, or a
 * connection error.
 */
public interface RequestListener {

    void onRequestSucceed(Object object);

    /**
     * The server answered but refused; transport failures go to onRequestGetsVolleyError.
     */
    void onRequestFailed(String errorMessage);

    void onRequestGetsVolleyError(VolleyError error);
}
