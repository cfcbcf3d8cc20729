/*
 * Fetches the countries in the user's language through RestClient, then on the UI thread shows
 * their names in a plain list; a tap ends the picker with that country in effect.
 */
package print.io;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import print.io.beans.Country;
import print.io.network.RestClient;

import unnamed.ResponseCallback;

/**
 * The country picker that onClickChangeCountry starts for a result. A tap stores the country
 * and its currency, clears the loaded product lists and the cached feed so they reload, and returns RESULT_OK.
 */
public class ActivityCountry extends ActivitySideMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker);
		final ListView list = (ListView) findViewById(R.id.listview_picker);
		RestClient.getAllCountries(this, getLanguage(), new ResponseCallback<ArrayList<Country>>() {

			@Override
			public void onResponse(boolean success, boolean hasData, int code, final ArrayList<Country> result) {
				// The response is handled by posting to the UI thread, since the list view and its
				// adapter may only be touched there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Names are added in the order of result, so a tapped position is also the
						// index of its country in result, e.g. position 2 is result.get(2).
						ArrayList<String> names = new ArrayList<String>();
						for (Country c : result) {
							names.add(c.getName());
						}
						list.setAdapter(new ArrayAdapter<String>(ActivityCountry.this, android.R.layout.simple_list_item_1, names));
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								country = result.get(position);
								saveCountry();
								// The currency follows the chosen country, replacing any currency
								// picked before.
								currency = country.getCurrency();
								saveCurrencyPreference();
								// Clearing comes after both saves, so the reload uses the new
								// country and currency.
								clearLoadedProducts();
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
			}
		}).start();
	}
}
