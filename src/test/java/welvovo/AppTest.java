/*
 * Base for Robolectric tests: before each test it starts an HtvServer and points Public.server at
 * its address, and afterwards it stops it. post talks to the server directly, reply waits for the
 * app's background HTTP threads and then runs their callbacks, and login registers a user and
 * signs in through Login so that StaticSp holds its data.
 */
package welvovo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import htv.HtvServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.hitv.activity.user.Login;

import welvovo.data.Public;
import welvovo.util.http.HttpUtils;

/** Starts the server stand-in once, points the app at it, and plays the app's users. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HtvServer server;

	@Before
	public void startServer() throws IOException {
		server = new HtvServer(0);
		// Public.ab reads server on every call, so every request the app builds from now on
		// reaches this server.
		Public.server = server.address();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends data to a command of the stand-in, as its users or a web page would, and returns the reply. */
	protected static String post(String command, String data) throws IOException {
		// Bypasses HttpUtils and runs on the test thread, so the reply is ready when this returns.
		HttpURLConnection conn = (HttpURLConnection) new URL(Public.ab(command)).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(data.getBytes("UTF-8"));
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Waits for the app's HTTP requests to end, then runs their replies on the main looper. */
	protected static void reply() throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, and then idles the main looper
		// anyway so posted callbacks run; a request still going after that is not waited for.
		for (int i = 0; i < 500 && requesting(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean requesting() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// HttpUtils starts anonymous Thread subclasses, whose class names begin with
			// HttpUtils' own name followed by $, so this detects requests in flight.
			if (thread.getClass().getName().startsWith(HttpUtils.class.getName())) {
				return true;
			}
		}
		return false;
	}

	/** Registers an account with the given fields and logs in through Login; returns the user id. */
	protected static String login(String fields) throws Exception {
		// The account name comes from the fields' hashCode, so different fields give different
		// accounts, while the same fields twice in one test register the same name again.
		String account = "user" + fields.hashCode();
		// The REGISTER reply is taken as the new user's id.
		String userId = post("/htv/LoginServlet?CMD=REGISTER", "account=" + account + "&password=pw&" + fields);
		Login login = new Login(RuntimeEnvironment.getApplication());
		login.setParams(account, "pw", true, false, 0);
		// No reply callback is needed; reply() lets Login's callback write StaticSp before this
		// returns.
		login.login(null);
		reply();
		return userId;
	}
}
