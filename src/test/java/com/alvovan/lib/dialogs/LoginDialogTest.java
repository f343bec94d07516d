/*
 * Tests LoginDialog against the test server: password login that succeeds and one that is refused,
 * checks made before any request, the join and forgotten-password pages, and Facebook and Google
 * sign-in. showDialog idles the looper so the fragment is added before the lookup by tag.
 * server.getReceived() holds each request as its path, a space, then its parameters.
 */
package com.alvovan.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTest;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.server.ConnectionManager;
import com.facebook.Session;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginDialogTest extends ServerTest {

    private LoginDialog showDialog() {
        LoginManager.getInstance().showLoginDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag(LoginManager.LOGIN_DIALOG_TAG);
    }

    private void logIn(LoginDialog dialog, String userName, String password) {
        ((EditText) dialog.getDialog().findViewById(R.id.loginUserName)).setText(userName);
        ((EditText) dialog.getDialog().findViewById(R.id.loginPassword)).setText(password);
        // Clicks without idling; callers wait for the outcome themselves.
        dialog.getDialog().findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void rightPasswordLogsInAndCloses() throws Exception {
        final LoginDialog dialog = showDialog();
        logIn(dialog, "kid", "secret1");
        // The dialog leaves only after the server accepts the login.
        await(() -> !dialog.isAdded());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Accepts the two parameters in either order, each followed by &.
        assertTrue(server.getReceived().get(0).matches("/login (password=secret1&username=kid|username=kid&password=secret1)&"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginDialog dialog = showDialog();
        logIn(dialog, "kid", "secret2");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the loginError string with the server's message; the dialog stays open
        // and nobody is logged in.
        assertEquals(activity.getString(R.string.loginError) + ": Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertTrue(!LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void emptyFieldsAndShortPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        LoginDialog dialog = showDialog();
        // The cases are an empty user name, an empty password and a five-character password; each
        // is refused with the same toast.
        String[][] cases = {{"", "secret1"}, {"kid", ""}, {"kid", "abcde"}};
        for (String[] userAndPassword : cases) {
            ShadowToast.reset();
            logIn(dialog, userAndPassword[0], userAndPassword[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.missingOrInvalidParameters), ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that was sent time to reach the server before checking that none did.
        Thread.sleep(200);
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void joinAndForgottenPasswordOpenTheirPages() throws Exception {
        int[] buttons = {R.id.joinBtn, R.id.forgotPasswordBtn};
        String[] pages = {ConnectionManager.getRegisterUrl(), ConnectionManager.getPasswordRecoverUrl()};
        for (int i = 0; i < 2; i++) {
            LoginDialog dialog = showDialog();
            dialog.getDialog().findViewById(buttons[i]).performClick();
            // WebViewDialog lives in the platform FragmentManager, not the support one, so its
            // transactions are run there.
            activity.getFragmentManager().executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!dialog.isAdded());
            WebViewDialog page = (WebViewDialog) activity.getFragmentManager().findFragmentByTag("webviewDialog");
            WebView webView = (WebView) page.getDialog().findViewById(R.id.webview);
            // The shadow WebView records the last URL loaded, which should be ConnectionManager's
            // page for that button.
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
            // Dismissed and applied so the next round starts with no web page open.
            page.dismiss();
            activity.getFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void facebookSignInReachesTheServer() throws Exception {
        final LoginDialog dialog = showDialog();
        // Opening the active Facebook session with a token and user data triggers the dialog's
        // Facebook login.
        Session.getActiveSession().open("fb-token", new JSONObject("{\"id\":\"5\",\"email\":\"kid@example.com\",\"first_name\":\"Kid\"}"));
        await(() -> !dialog.isAdded());
        assertTrue(server.getReceived().get(0).startsWith("/facebook_connect "));
        assertTrue(server.getReceived().get(0).contains("fb_token=fb-token"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void googleSignInReachesTheServer() throws Exception {
        final LoginDialog dialog = showDialog();
        dialog.getDialog().findViewById(R.id.googleSignInButton).performClick();
        // Choosing an account after the Google button click should send google_connect with the
        // person's id and the URL-encoded email, where @ becomes %40.
        activity.getGoogleApiClient().chooseAccount(new Person() {
            public String getId() {
                return "g7";
            }

            public String getDisplayName() {
                return "Kid";
            }
        }, "kid@example.com");
        await(() -> !dialog.isAdded());
        String request = server.getReceived().get(0);
        assertTrue(request.startsWith("/google_connect ") && request.contains("google_id=g7") && request.contains("email=kid%40example.com"));
    }
}
