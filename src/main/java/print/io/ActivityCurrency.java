package print.io;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import print.io.beans.Currency;
import print.io.network.RestClient;

import unnamed.ResponseCallback;

/**
 * The currency picker that onClickChangeCurrency starts for a result. A tap stores the currency
 * and clears the loaded product lists and the cached feed so they reload in it, then returns
 * RESULT_OK.
 */
public class ActivityCurrency extends ActivitySideMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker);
		final ListView list = (ListView) findViewById(R.id.listview_picker);
		RestClient.getAllCurrencies(this, getLanguage(), new ResponseCallback<ArrayList<Currency>>() {

			@Override
			public void onResponse(boolean success, boolean hasData, int code, final ArrayList<Currency> result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ArrayList<String> names = new ArrayList<String>();
						for (Currency c : result) {
							names.add(c.getName());
						}
						list.setAdapter(new ArrayAdapter<String>(ActivityCurrency.this, android.R.layout.simple_list_item_1, names));
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								currency = result.get(position);
								saveCurrencyPreference();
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
