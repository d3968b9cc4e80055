package com.ixvizo.pfys.shop;

import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;

/** The shop tests' common steps: waiting for a page's text, a toast, the pay screen's figures. */
abstract class ShopBase extends BackendTest {

	/** Waits until the top screen shows this text somewhere (its page has loaded). */
	void awaitText(Phone phone, String text) {
		waitFor("a screen showing " + text, () -> phone.settle() != null && Shop.page(phone).contains(text));
	}

	/** Waits for a toast with this text (the answer it tells of has arrived), following what the app starts meanwhile. */
	void awaitToast(Phone phone, String text) {
		waitFor("the toast " + text, () -> phone.settle() != null && text.equals(toast()));
	}

	/** Waits until the pay screen on top shows the order's total (order/pay_confirm has answered). */
	void awaitFigures(Phone phone) {
		TextView total = (TextView) phone.top().findViewById(R.id.total_money);
		waitFor("the order's figures", () -> total.getText().length() > 0);
		phone.pass(100);
	}
}
