package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

/**
 * The size list of ActivityStepsListView: one row per variant, with its "Print Size" value
 * (that Option is the size view's tag) and its price in the stored currency. The price amount
 * is written with a dot and no grouping, so the screen can strip the symbol and parse it.
 */
public class VariantSizeAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<ProductVariant> variants;
	private final Currency currency;

	/**
	 * @param variants the variants to list, in order
	 */
	public VariantSizeAdapter(Context context, ArrayList<ProductVariant> variants) {
		inflater = LayoutInflater.from(context);
		this.variants = variants;
		currency = Currency.fromJsonString(AppUtils.getPreferences(context).getString("currency", ""));
	}

	/** The number of variants. */
	@Override
	public int getCount() {
		return variants.size();
	}

	/** The variant at this position. */
	@Override
	public ProductVariant getItem(int position) {
		return variants.get(position);
	}

	/** The position itself. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A row with the variant's size (its Option as the tag) and its formatted price. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_variant_size, parent, false);
		}
		ProductVariant variant = getItem(position);
		TextView size = (TextView) convertView.findViewById(R.id.textview_print_size);
		for (Option option : variant.getOptions()) {
			if (option.getName().equalsIgnoreCase("Print Size")) {
				size.setText(option.getValue());
				size.setTag(option);
				break;
			}
		}
		String amount = String.format(Locale.US, "%.2f", variant.getPriceInfo().getPrice());
		((TextView) convertView.findViewById(R.id.textview_print_price)).setText(currency.format(amount));
		return convertView;
	}
}
