package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.Session;

import print.io.beans.Country;
import print.io.network.RestClient;
import shopserver.ShopServer;
import unnamed.AppUtils;
import unnamed.FacebookState;
import unnamed.ResponseCallback;

/**
 * Shared set-up: the stand-in shop server on 127.0.0.1, and the static state that a process
 * keeps (PIO's settings, the side menu's lists) cleared before each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected static ShopServer server;

	/** What the screens' own threads threw; on a device each of these ends the app. */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ShopServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		RestClient.baseUrl = server.getBaseUrl();
		RestClient.allProductsFeedString = null;
		setStatic(PIO.class, "setup", new JSONObject());
		setStatic(PIO.class, "setInThisProcess", false);
		setStatic(PIO.class, "savedSetup", null);
		setStatic(PIO.class, "pioCallback", null);
		setStatic(ActivitySideMenu.class, "productsThread", null);
		ActivitySideMenu.allProducts = null;
		ActivitySideMenu.products = null;
		ActivitySideMenu.countries = null;
		ActivitySideMenu.currencies = null;
		ActivitySideMenu.categories = null;
		ActivitySideMenu.priceResult = null;
		Session.setActiveSession(null);
		FacebookState.loginAttempts = 0;
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void noThreadCrashed() {
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/**
	 * A server that passes each call on to the shop server but answers the build-info call with
	 * HTTP 500; RestClient is pointed at it until the next test.
	 */
	protected static HttpServer failBuildInfo() throws IOException {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			String call = exchange.getRequestURI().toString().substring(1);
			boolean fail = call.startsWith("buildinfo");
			byte[] body = fail ? new byte[0] : new URL(server.getBaseUrl() + call).openStream().readAllBytes();
			exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		RestClient.baseUrl = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
		return proxy;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Stores the country with this code and its currency, as the country picker does. */
	protected static void storeCountry(final String code) throws Exception {
		final ArrayList<Country> found = new ArrayList<Country>();
		Thread thread = RestClient.getAllCountries(RuntimeEnvironment.getApplication(), "en",
				new ResponseCallback<ArrayList<Country>>() {
					@Override
					public void onResponse(boolean success, boolean hasData, int status, ArrayList<Country> list) {
						for (Country c : list) {
							if (c.getCode().equals(code)) {
								found.add(c);
							}
						}
					}
				});
		thread.start();
		thread.join();
		AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("country", found.get(0).toString())
				.putString("currency", found.get(0).getCurrency().toString()).commit();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper while the screens' own threads work, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
