/*
 * The README's example: the part a host app plays, and no more. It starts the stand-in shop
 * server on 127.0.0.1, points RestClient at it, sets PIO as a host app does, opens the product
 * page under Robolectric and prints what the page shows.
 * Run: mvn -q test -Dtest=HostAppExample
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.ActivityProductDetails;
import print.io.PIO;
import print.io.R;
import print.io.network.RestClient;
import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

	@Test
	public void showProductPage() throws Exception {
		ShopServer server = ShopServer.start();
		RestClient.baseUrl = server.getBaseUrl();
		PIO.setProductIdFromApp(57);
		PIO.setCountryCode("US");

		Activity page = Robolectric.buildActivity(ActivityProductDetails.class, new Intent()).setup().get();
		TextView shipping = (TextView) page.findViewById(R.id.textview_ship_cost);
		String before = shipping.getText().toString();
		// The page loads on its own threads and posts to the main looper: run it until shipping shows.
		for (int i = 0; i < 200 && shipping.getText().toString().equals(before); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Product:        " + text(page, R.id.textview_product_name));
		System.out.println("Price:          " + text(page, R.id.textview_starting_at));
		System.out.println("Retail price:   " + text(page, R.id.textview_static_price));
		System.out.println("Shipping:       " + text(page, R.id.textview_ship_cost));
		System.out.println("Arrives:        " + text(page, R.id.textview_shipping_info_arrival_text_fill));
		server.stop();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
