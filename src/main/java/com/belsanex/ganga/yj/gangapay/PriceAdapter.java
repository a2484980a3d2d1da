/*
 * Grid adapter with seven cells: six fixed amounts as TextViews and a last EditText for a typed
 * amount. The two view types keep the grid from recycling a plain TextView into the input slot.
 * Resources are looked up by name through YijiePayManager, and every cell gets the same id so the
 * click handler can read its text.
 */
package com.belsanex.ganga.yj.gangapay;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Cells of the currency recharge grid: the preset amounts (whole units), then one field for an
 * amount of the user's own. Each cell is the view with id "text" the grid's click handler reads.
 */
public class PriceAdapter extends BaseAdapter {
	private static final int[] PRICES = {10, 30, 50, 100, 200, 500};
	private final Activity activity;

	public PriceAdapter(Activity activity) {
		this.activity = activity;
	}

	public int getCount() {
		// One more than the presets, for the custom-amount field.
		return PRICES.length + 1;
	}

	public Object getItem(int position) {
		// The custom cell has no fixed amount, so its item is null; for example, position 6 gives
		// null and position 2 gives 50.
		return position < PRICES.length ? PRICES[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 for the last cell means convertView always comes back as the same widget kind
		// this position created.
		return position < PRICES.length ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// EditText extends TextView, so one cast covers both kinds.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = position < PRICES.length ? new TextView(activity) : new EditText(activity);
			cell.setId(YijiePayManager.getIdRes(activity, "text"));
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(8, 16, 8, 16);
			cell.setBackgroundResource(YijiePayManager.getDrawableRes(activity, "price_default_button"));
		}
		if (position < PRICES.length) {
			// Set on every call, because a recycled cell may still show another position's amount.
			cell.setText(String.valueOf(PRICES[position]));
		} else {
			cell.setHint(YijiePayManager.getStringRes(activity, "sf_other_price"));
			cell.setInputType(InputType.TYPE_CLASS_NUMBER);
			// A tap on the field, which takes it for typing, is the grid's item click too.
			cell.setOnTouchListener((v, event) -> {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((AdapterView<?>) parent).performItemClick(v, position, position);
				}
				// Returning false lets the EditText still take focus and bring up the keyboard.
				return false;
			});
		}
		return cell;
	}
}
