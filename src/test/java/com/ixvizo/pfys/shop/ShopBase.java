package com.ixvizo.pfys.shop;

import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;

import org.robolectric.shadows.ShadowToast;

/** The shop tests' common steps: starting logged in through the app, waiting for the pay screen's figures. */
abstract class ShopBase extends BackendTest {

	/** The app started and logged in through its login screen (我的 → 未登录). */
	Phone loggedIn(String number) {
		Phone phone = startApp();
		phone.tap("我的");
		phone.tap("未登录");
		logIn(phone, number);
		return phone;
	}

	/** Waits until the top screen shows this text somewhere (its page has loaded). */
	void awaitText(Phone phone, String text) {
		waitFor("a screen showing " + text, () -> phone.settle() != null && Shop.page(phone).contains(text));
	}

	/** Waits for a toast with this text (the answer it tells of has arrived). */
	void awaitToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the pay screen on top shows the order's total (order/pay_confirm has answered). */
	void awaitFigures(Phone phone) {
		TextView total = (TextView) phone.top().findViewById(R.id.total_money);
		waitFor("the order's figures", () -> total.getText().length() > 0);
		phone.pass(100);
	}
}
