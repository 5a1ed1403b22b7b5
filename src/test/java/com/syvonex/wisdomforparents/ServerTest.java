/*
 * Base for Robolectric tests that drive the app against a stub server on loopback. Before each
 * test it restarts from seed state, cancels leftover Volley requests and clears the app's static
 * log-in state. Helpers then either drive screens (type, click, signIn) or send requests directly
 * (call, login). Everything that waits goes through waitFor, which pumps the main looper so
 * Volley's callbacks can run.
 */
package com.syvonex.wisdomforparents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.ui.activity.LoginActivity;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Reply;
import stubserver.StubServer;

/** Starts the stub school server on loopback once, fresh seed state for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Static so one server serves all tests in the JVM; created on first use.
     */
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 takes any free port; url() gives the address the app is then pointed at.
            server = StubServer.start(0);
        }
        server.reset();
        // replies still on their way belong to the test before
        VolleyManager.getInstance().mRequestQueue.cancelAll(request -> true);
        // Constants.SERVER is static app state, so it must be set before any screen or call builds
        // a URL.
        Constants.SERVER = server.url();
        Constants.setLogin(null);
        Constants.setmStuListEntity(null);
        // setCoolie is cleared together with the other static client state so one test's values do
        // not reach the next.
        VolleyManager.getInstance().setCoolie(null);
    }

    /** Runs the main looper until done holds (replies arrive from Volley's threads). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the callbacks Volley posted to the main thread; checking only afterwards
            // means a condition met by such a callback is seen in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // 20 s in all, with 10 ms pauses, after which the test fails instead of hanging.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server refuses the next request to route (code -1), then answers as before. */
    protected static void refuseOnce(String route) {
        // mRoutes is private, so the current handler is read by reflection in order to wrap it.
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "mRoutes");
        StubServer.Handler handler = routes.get(route);
        AtomicBoolean refuse = new AtomicBoolean(true);
        // getAndSet(false) returns true only for the first request, which gets the failure; later
        // ones go to the saved handler. Calling this twice on one route wraps the wrapper, giving
        // two refusals.
        server.route(route, r -> refuse.getAndSet(false) ? Reply.fail(-1, "查询失败") : handler.handle(r));
    }

    /** Waits until the latest toast says text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until every request of this test is answered, also when nothing shows it (those of a
     * test before are cancelled).
     */
    protected static void waitForReplies() {
        waitFor(() -> {
            boolean[] pending = {false};
            // cancelAll here only visits each request in the queue: the filter always returns
            // false, so nothing is cancelled, and it notes any request not already cancelled by
            // startServer.
            VolleyManager.getInstance().mRequestQueue.cancelAll(request -> {
                pending[0] |= !request.isCanceled();
                return false;
            });
            return !pending[0];
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request through the app's VolleyManager, parsed as type; waits for the reply. */
    protected static <T> T call(String path, Map<String, String> params, Class<T> type) {
        // A one-slot array lets the callbacks, which run on the main looper, hand back either the
        // parsed object or the VolleyError.
        final Object[] reply = new Object[1];
        VolleyManager.getInstance().postString(Constants.SERVER + path, params, path, new NetResult<String>() {
            @Override
            public void onSucceed(String response) {
                reply[0] = new Gson().fromJson(response, type);
            }

            @Override
            public void onFailure(VolleyError error) {
                reply[0] = error;
            }
        });
        waitFor(() -> reply[0] != null);
        // A network or HTTP error fails the test with the VolleyError as its cause.
        if (reply[0] instanceof VolleyError) {
            throw new AssertionError((VolleyError) reply[0]);
        }
        return type.cast(reply[0]);
    }

    /** Password log-in the way the log-in screen sends it; returns the reply. */
    protected static Login login(String username, String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        map.put("requestForm", "1");
        return call("tchLogin_app.kq", map, Login.class);
    }

    /**
     * Signs in through the log-in screen (user name and password) and waits until it has set the
     * log-in and the current child (the parent's first).
     */
    protected static Login signIn(String username, String password) {
        // setupActivity runs create, start and resume, so the views exist before typing.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.editText_user, username);
        type(activity, R.id.editText_password, password);
        click(activity, R.id.textView_login);
        // The app sets both only after handling the log-in and child-list replies, so waiting on
        // both covers the whole sign-in.
        waitFor(() -> Constants.getLogin() != null && Constants.getmStuListEntity() != null);
        // the screen it opens and its toast are not the test's
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // Clears the toast history so waitForToast and getTextOfLatestToast in the test see only
        // later toasts.
        ShadowToast.reset();
        return Constants.getLogin();
    }
}
