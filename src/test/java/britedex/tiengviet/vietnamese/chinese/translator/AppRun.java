/*
 * Robolectric helpers shared by the app tests. start runs the splash on simulated time and builds
 * MainActivity from the intent the splash launched. The other helpers drive views and the main
 * looper, answer permission requests, find fragments, and serve fixed HTTP answers from a local
 * server. Most helpers idle the main looper after acting, so posted work finishes before the next
 * assertion.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.activity.SplashActivity;
import cloud.CloudStandIn;

/**
 * Starts the app as the README's start command does: the cloud stand-in, then SplashActivity,
 * whose course is run until it opens MainActivity.
 */
public final class AppRun {

    public static ActivityController<MainActivity> start() throws Exception {
        // CloudStandIn is started before any activity, so requests made during the splash already
        // find it.
        CloudStandIn.start();
        // setup runs the activity through create, start, resume and the first layout.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Six simulated seconds let the splash's delayed tasks run without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The splash starts MainActivity itself, and the test rebuilds that activity from the
        // recorded intent so its extras are kept.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 tries of 10 ms each: about ten seconds of real time for background threads.
        // The looper is idled between tries so results they post are delivered.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Answers the activity's last permission request, granting or refusing all of it. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all equal, as grant decides.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application shadow makes later permission checks pass too, not only
            // the callback below.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The system ends the request so that the next one can be made.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        // Runs whatever the permission callback posted.
        shadowOf(getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The first fragment of the type among the top-level fragments, or null; casting null is
        // allowed.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null));
    }

    public static void click(Activity activity, int id) {
        // Idling afterwards runs what the click handler posted to the main looper.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Serves one answer on 127.0.0.1, keeping each request's body and headers; returns its address. */
    public static String serve(String answer, List<String> bodies, List<Headers> headers) throws IOException {
        // Port 0 lets the system choose a free port, and the address below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request is recorded in arrival order in the caller's lists. Handlers run on
            // the server's threads, not on the test thread.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            headers.add(exchange.getRequestHeaders());
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact byte length, so the client reads the whole UTF-8 answer
            // and the body ends.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The texts that a user sees below the view, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // isShown is false when this view or any ancestor is hidden. Text views with empty text
        // add no line.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Children are walked depth first in child order, so texts come out in layout tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
