/*
 * Shows a login dialog that signs the user in with a username and password, with Facebook or with
 * Google, and closes itself once the server accepts the login. Username login checks the fields,
 * runs LoginManager.login on a serial background task, and gets results through a LoginListener
 * whose UI work is moved to the UI thread. Facebook login follows the session callback: an opened
 * session fetches the user's profile, which goes to ContentManager.facebookConnect when the token,
 * id and email are all present. Google sign-in is driven by the host activity, which must be a
 * GoogleSignInSupportFragmentActivity, and ends in onGoogleSignIn. Each onResume closes the
 * Facebook session or the Google client when a shared preference flag asks for it.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.activities.gamecreator.GoogleSignInSupportFragmentActivity;
import com.alvovan.lib.artist.utils.AsyncTask;
import com.alvovan.lib.enums.SharedPrefKey;
import com.alvovan.lib.listeners.GoogleConnectListener;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.views.popups.BasePopup;
import com.alvovan.lib.views.popups.NewsPopup;

import java.util.Arrays;

/**
 * LoginDialog sets the login dialog window and handles the login actions and if it's success or a failure, using
 * the LoginManager.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener, GoogleConnectListener {

    /**
     * Tag for the log lines here; it takes LoginManager's simple name, so these entries appear
     * under that manager's tag.
     */
    public static final String LOG_TAG = LoginManager.class.getSimpleName();

    /**
     * Loaded from the "font.ttf" asset in onCreate and applied to the news popup's views.
     */
    protected Typeface mTypeface;

    private Button mLoginBtn;
    private Button mJoinBtn;
    private Button mForgotPasswordBtn;

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    private TextView mOrTextView;
    private LinearLayout mProgressBarLayout;

    private View mRootView;

    /**
     * Passes this fragment's lifecycle events and activity results to the Facebook SDK, which
     * reports session changes to callback.
     */
    private UiLifecycleHelper mUiLifecycleHelper;
    /**
     * The token is set by onSessionStateChange and the profile fields by getUserData;
     * loginWithFacebook reads them all, and it needs the token, id and email to be non-empty.
     */
    private String mFbToken;
    private String mFbUserId;
    private String mFbUserBirthDate;
    private String mFbUserEmail;
    private String mFbUserFirstName;
    private String mFbUserLastName;
    private String mFbUserGender;
    /**
     * Read only when setFacebookLoginBtn runs during onCreateDialog, so setEnableFacebookLogin
     * must be called before the dialog is created.
     */
    private boolean mEnableFacebookLogin = true;

    /**
     * Taken from the host activity in onCreate and disconnected in onResume when the Google
     * sign-out flag is set.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font.ttf");
        // callback is set by a field initializer, so it already exists when it is passed to the
        // helper here.
        mUiLifecycleHelper = new UiLifecycleHelper(getActivity(), callback);
        mUiLifecycleHelper.onCreate(savedInstanceState);
        // This cast requires the host to be a GoogleSignInSupportFragmentActivity; any other host
        // throws ClassCastException.
        mGoogleApiClient = ((GoogleSignInSupportFragmentActivity)getActivity()).getGoogleApiClient();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the window; setViews needs
        // mRootView, so it must be called after this line.
        mRootView = inflater.inflate(R.layout.login_dialog_layout, null);
        setViews();
        builder.setView(mRootView);
        AlertDialog dialog = builder.create();
        // Sets the same view again with zero spacing, which removes the padding AlertDialog puts
        // around a custom view.
        dialog.setView(mRootView, 0, 0, 0, 0);
        return dialog;
    }

    private void setViews() {
        mUsernameEditText = (EditText) mRootView.findViewById(R.id.loginUserName);
        mPasswordEditText = (EditText) mRootView.findViewById(R.id.loginPassword);
        mLoginBtn = (Button) mRootView.findViewById(R.id.loginBtn);
        mJoinBtn = (Button) mRootView.findViewById(R.id.joinBtn);
        mForgotPasswordBtn = (Button) mRootView.findViewById(R.id.forgotPasswordBtn);
        mLoginBtn.setOnClickListener(this);
        mJoinBtn.setOnClickListener(this);
        mForgotPasswordBtn.setOnClickListener(this);
        mProgressBarLayout = (LinearLayout) mRootView.findViewById(R.id.progressBarLayout);
        mOrTextView = (TextView) mRootView.findViewById(R.id.orTextView);
        // Must come after mOrTextView is found, because setFacebookLoginBtn changes that view's
        // visibility.
        setFacebookLoginBtn();
        mRootView.findViewById(R.id.googleSignInButton).setOnClickListener(this);
        setCallingLoginWhenDone();
    }

    /**
     * This method makes sure the Login method will be called after the user will hit "done" on the phone's keyboard
     */
    private void setCallingLoginWhenDone() {
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is accepted as well, because some keyboards send it, or
                // the Enter key, instead of DONE; of the Enter key only the press counts.
                if ((actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Exceptions from login are sent to Crashlytics and swallowed, so they don't
                    // propagate out of the editor listener.
                    try {
                        Log.e("onEditorAction", "trying to login");
                        login();
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // still runs after login starts.
                return false;
            }
        });
    }

    private void setFacebookLoginBtn() {
        LoginButton authButton = (LoginButton) mRootView.findViewById(R.id.authButton);
        if (mEnableFacebookLogin) {
            mOrTextView.setVisibility(View.VISIBLE);
            authButton.setVisibility(View.VISIBLE);
            // Lets the button start the Facebook login from this fragment, so the result comes
            // back through onActivityResult.
            authButton.setFragment(this);
            // Requests the email and birthday permissions, which getUserData later reads from the
            // profile.
            authButton.setReadPermissions(Arrays.asList("email", "user_birthday"));
        } else { // both the title and the authButton are hidden when Facebook login is disabled
            mOrTextView.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            // Turning Facebook login off also closes the active session and clears its token.
            Session session = Session.getActiveSession();
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Fields that pass validUserNameAndPassword show the progress bar and go to
     * loginWithUserNameAndPassword; otherwise only a toast is shown and nothing is sent.
     */
    private void login() {
        // Get the user name and password from the edit text
        String userName = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // Check if the user name and password are valid
        if (validUserNameAndPassword(userName, password)) {
            Log.d(LOG_TAG, "Login process starts");
            // Show the progress bar
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.VISIBLE);
            }
            // Try to login the user
            loginWithUserNameAndPassword(userName, password);
        } else {
            showToast(getActivity().getResources().getString(R.string.missingOrInvalidParameters), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs LoginManager.login off the UI thread on the serial executor, so taps made while a
     * request is running are queued one after another. Results arrive through getLoginListener.
     */
    private void loginWithUserNameAndPassword(final String userName, final String password) {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                LoginManager.getInstance().login(userName, password, getLoginListener());
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Its callbacks may run off the UI thread, so UI changes go through hideProgressBarLayout's
     * post and showToast's runOnUiThread.
     */
    private LoginListener getLoginListener() {
        return new LoginListener() {
            @Override
            public void onRequestSucceed(Object object) {
                // A callback can arrive after the dialog was dismissed or detached; isAdded guards
                // the getString and dismiss calls that follow.
                if (!isAdded()) {
                    return;
                }
                hideProgressBarLayout();
                // Dismiss the dialog
                dismiss();
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideProgressBarLayout();
                // Show a failure message to user
                showToast(getString(R.string.loginError) + ": " + errorMessage, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, getString(R.string.loginError) + ": " + errorMessage);
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressBarLayout();
                // Show a failure message about the error
                showToast(getString(R.string.loginError) + ": " + error.toString(), Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, getString(R.string.loginError) + ": " + error.toString());
            }

            // Nothing is done when the manager reports that the user is already logged out.
            @Override
            public void alreadyLoggedOut() {

            }

            @Override
            public void alreadyLoggedIn() {
                if (!isAdded()) {
                    return;
                }
                // The message and context are read on the calling thread, and the runnable uses
                // only these captured values.
                final String message = getResources().getString(R.string.already_logged_in);
                final Context context = getActivity();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
    }

    /**
     * Shows a toast on the UI thread and does nothing when the fragment is not added, since there
     * is then no activity to post to.
     */
    private void showToast(final String text, final int length) {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), text, length).show();
            }
        });
    }

    // When the login process is ending,
    // hide the progress bar
    private void hideProgressBarLayout() {
        // Posting to the view runs the change on the UI thread, so this may be called from the
        // background login callbacks.
        if (mProgressBarLayout != null) {
            mProgressBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBarLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    // Validate the user name and password
    private static boolean validUserNameAndPassword(String userName, String password) {
        // Requires a non-empty username and a password of at least six characters. For example,
        // "bob" with "12345" fails on length (5), and "bob" with "123456" passes.
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    /**
     * Shows the given URL in a WebViewDialog when connected to the internet.
     * @param url the address to load
     * @return true if the dialog was shown
     */
    public boolean showPopup(String url) {
        if (ConnectionManager.isConnectedToInternet(getActivity())) {
            // The URL is stored under "urlAddress", and the dialog is shown through the activity's
            // framework FragmentManager, not the support manager this fragment uses.
            WebViewDialog webviewDialog = new WebViewDialog();
            Bundle args = new Bundle();
            args.putString("urlAddress", url);
            webviewDialog.setArguments(args);
            webviewDialog.show(getActivity().getFragmentManager(), "webviewDialog");
            return true;
        } else {
            // Without a connection only a toast is shown, and the method returns false.
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Builds a NewsPopup styled with mTypeface and adds it full size to the BaseActivity's parent
     * view, so the host must also be a BaseActivity.
     */
    private NewsPopup setupNewsPopup() {
        final ViewGroup parentView = ((BaseActivity) getActivity()).parentView();
        NewsPopup newsPopup = new NewsPopup(getActivity(), null);
        newsPopup.prepare();
        UiUtils.setTypefaceToAllObject(newsPopup, mTypeface);
        parentView.addView(newsPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        newsPopup.setListener(new BasePopup.PopupListener() {
            @Override
            public void popupDidDisappear(BasePopup popup) {
                // Removing the popup when it disappears keeps closed popups from piling up in the
                // parent view.
                parentView.removeView(popup);
            }

            @Override
            public void popupDidAppear(BasePopup popup) {

            }
        });
        return newsPopup;
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginBtn) {
            login();
        } else if (v.getId() == R.id.joinBtn) {
            // Join closes this dialog, hides the keyboard and opens the registration page in a web
            // dialog.
            dismiss();
            UiUtils.hideKeyboard(getActivity(), mUsernameEditText);
            showPopup(ConnectionManager.getRegisterUrl());
        } else if (v.getId() == R.id.forgotPasswordBtn) {
            // Forgot password closes the dialog the same way and opens the password recovery page.
            super.dismiss();
            dismiss();
            UiUtils.hideKeyboard(getActivity(), mUsernameEditText);
            showPopup(ConnectionManager.getPasswordRecoverUrl());
        }
        // The Google button is checked separately from the chain above. It is ignored while the
        // client is already connecting; otherwise the connection is restarted and the activity's
        // sign-in-clicked flag is set.
        if (v.getId() == R.id.googleSignInButton && !((GoogleSignInSupportFragmentActivity)getActivity()).getGoogleApiClient().isConnecting()) {
            ((GoogleSignInSupportFragmentActivity)getActivity()).getGoogleApiClient().disconnect();
            ((GoogleSignInSupportFragmentActivity)getActivity()).getGoogleApiClient().connect();
            ((GoogleSignInSupportFragmentActivity)getActivity()).setSignInClicked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes onResume to the Facebook helper first, then closes the Facebook session or the
        // Google client if a logout flag is pending.
        mUiLifecycleHelper.onResume();
        closeFacebookSessionAfterUserLoggedOut();
        disconnectFromGooglePlusAfterUserLoggedOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper completes the Facebook login from the returned result; the active session is
        // then checked here, so an opened or closed state is handled by this path as well as by
        // callback.
        mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            // The null exception is harmless because onSessionStateChange reads only the session
            // and the state.
            onSessionStateChange(session, session.getState(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiLifecycleHelper.onSaveInstanceState(outState);
    }

    /**
     * Receives each Facebook session state change that UiLifecycleHelper reports.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * An opened session keeps its access token and fetches the profile, which leads to
     * loginWithFacebook; a closed session clears its token; other states are ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            mFbToken = session.getAccessToken();
            Log.d(LOG_TAG, "Facebook Logged in...");
            getUserData(session, state);
        } else if (state.isClosed()) {
            Log.d(LOG_TAG, "Facebook Logged out...");
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Sends the Facebook identity to the server only when allDataExist passes; otherwise the
     * active session, if there is one, is closed and its token cleared.
     */
    private void loginWithFacebook() {
        if (allDataExist()) {
            ContentManager.getInstance().facebookConnect(mFbUserEmail, mFbUserId , mFbToken, mFbUserFirstName,
                    mFbUserLastName, mFbUserGender, mFbUserBirthDate, new RequestListener() {
                        @Override
                        public void onRequestSucceed(Object object) {
                            // Success closes the dialog only while it is attached; the failure
                            // paths below show a toast, which showToast skips when the fragment is
                            // detached.
                            if (isAdded()) {
                                hideProgressBarLayout();
                                dismiss();
                                Log.d(LOG_TAG, object.toString());
                            }
                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            showToast(getString(R.string.loginWithFacebookError) + ": " + errorMessage, Toast.LENGTH_SHORT);
                            Log.e(LOG_TAG, getString(R.string.loginWithFacebookError) + ": " + errorMessage);
                        }

                        @Override
                        public void onRequestGetsVolleyError(VolleyError error) {
                            // A null or empty message becomes "", so the toast then shows only the
                            // prefix.
                            String errorString = TextUtils.isEmpty(error.getMessage())? "" : error.getMessage().toString();
                            showToast(getString(R.string.loginWithFacebookError) + ": " + errorString, Toast.LENGTH_SHORT);
                            Log.e(LOG_TAG, getString(R.string.loginWithFacebookError) + ": " + errorString);
                        }
                    });
        } else {
            if (Session.getActiveSession() != null) {
                Session.getActiveSession().closeAndClearTokenInformation();
            }
        }
    }

    // Return true if all needed data exists in the correct format
    private boolean allDataExist() {
        // The birth date, names and gender may be empty; only the token, id and email are
        // required.
        return !TextUtils.isEmpty(mFbToken) && !TextUtils.isEmpty(mFbUserId) && !TextUtils.isEmpty(mFbUserEmail);
    }

    /**
     * Requests the user's profile asynchronously. The callback ignores the result when the
     * fragment is detached or the response is null; otherwise it fills the profile fields and
     * calls loginWithFacebook.
     */
    private void getUserData(Session session, SessionState state) {
        if (state.isOpened()) {
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (isAdded()) {
                        if (response != null) {
                            try {
                                mFbUserId = user.getId();
                                mFbUserBirthDate = user.getBirthday();
                                mFbUserFirstName = user.getFirstName();
                                mFbUserLastName = user.getLastName();
                                // The email and gender are read as raw properties; the email
                                // depends on the "email" permission requested in
                                // setFacebookLoginBtn.
                                mFbUserEmail = (String) user.getProperty("email");
                                mFbUserGender = (String) user.getProperty("gender");

                                loginWithFacebook();
                            } catch (Exception ex) {
                                // Any exception here, such as a failed cast, is logged, and the
                                // Facebook login stops without a message to the user.
                                ex.printStackTrace();
                                Log.d(LOG_TAG, ex.toString());
                            }
                        }
                    }

                }
            });
            request.executeAsync();
        }
    }

    /**
     * Runs on each resume. When CLOSE_FACEBOOK_SESSION is set, it closes the active session and
     * resets the flag, so this happens once each time the flag is set.
     */
    private void closeFacebookSessionAfterUserLoggedOut() {
        Session session = Session.getActiveSession();
        if (SharedPrefManager.getInstance().getBoolean(SharedPrefKey.CLOSE_FACEBOOK_SESSION.getValue())) {
            session.closeAndClearTokenInformation();
            SharedPrefManager.getInstance().putBoolean(SharedPrefKey.CLOSE_FACEBOOK_SESSION.getValue(), false);
        }
    }

    /**
     * Works the same way for Google: disconnects the client once and resets
     * DISCONNECT_FROM_GOOGLE_PLUS.
     */
    private void disconnectFromGooglePlusAfterUserLoggedOut() {
        if (SharedPrefManager.getInstance().getBoolean(SharedPrefKey.DISCONNECT_FROM_GOOGLE_PLUS.getValue())) {
            mGoogleApiClient.disconnect();
            SharedPrefManager.getInstance().putBoolean(SharedPrefKey.DISCONNECT_FROM_GOOGLE_PLUS.getValue(), false);
        }
    }

    /**
     * Only the first element is read, and an empty array throws ArrayIndexOutOfBoundsException.
     * The value takes effect only if this is called before onCreateDialog.
     */
    public void setEnableFacebookLogin(boolean[] enableFacebookLogin) {
        mEnableFacebookLogin = enableFacebookLogin[0];
    }

    /**
     * Receives the signed-in Google person and email, shows the progress bar, and sends both to
     * the server through RequestsManager.googleConnectRequest; the dialog closes on success.
     */
    @Override
    public void onGoogleSignIn(final Person currentPerson, final String email) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        RequestsManager.getInstance().googleConnectRequest(currentPerson, email, new RequestListener() {
            @Override
            public void onRequestSucceed(Object object) {
                hideProgressBarLayout();
                dismiss();
                Log.d(LOG_TAG, "googleConnectRequest succeeded");
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                // Failure toasts are shown only while an activity is attached; the error is logged
                // either way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "googleConnectRequest Failed: " + errorMessage, Toast.LENGTH_LONG).show();
                }
                Log.e(LOG_TAG, "googleConnectRequest Failed: " + errorMessage);
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "googleConnectRequest Failed with volley error: " + error.toString(), Toast.LENGTH_LONG).show();
                }
                Log.e(LOG_TAG, "googleConnectRequest Failed with volley error: " + error.toString());
            }
        });
    }

    /**
     * Nothing happens on Google sign-out.
     */
    @Override
    public void onGoogleSignOut() {

    }
}
