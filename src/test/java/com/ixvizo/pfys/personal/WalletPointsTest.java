/*
 * Tests a doctor's wallet and the points screens against the server state. The wallet tests seed
 * income logs to force paging, then refuse a withdrawal above the balance and take one within it,
 * checking the server's commission and the reloaded balance. A doctor with nothing shows the empty
 * notice and cannot open a withdrawal. The points tests check the intent each earning task starts,
 * finish the profile task to earn 10 points and see it in the history. They also seed ten point
 * entries so the registration reward appears only after load more.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.personal.IntegralChangeActivity;
import com.ixvizo.pfys.ui.personal.MyIntegralActivity;
import com.ixvizo.pfys.ui.personal.MyWalletActivity;
import com.ixvizo.pfys.ui.personal.PersonalInformation;
import com.ixvizo.pfys.ui.personal.WithdrawalsAct;

import org.junit.Test;

import stubserver.State;

/** A doctor's wallet and withdrawals; points, the tasks that earn them and the points history. */
public class WalletPointsTest extends PersonalTestBase {

	@Test
	public void theWalletPagesOnAWithdrawalWithinTheBalanceIsTakenAndOnePastItRefused() {
		server.edit(s -> {
			// Nine income logs of 10 for doctor 11 push the seeded 锦旗收入 20.00 entry off the first
			// page.
			for (int i = 1; i <= 9; i++) {
				State.WalletLog l = new State.WalletLog();
				l.id = State.nextId(s.wallet_logs);
				l.uid = 11;
				l.title = "锦旗收入" + i;
				l.amount = 10;
				l.is_income = 1;
				l.cdate = State.now();
				s.wallet_logs.add(l);
			}
		});
		Phone phone = loggedInOnMine("13900000011");
		open(phone, "我的钱包");
		// The balance shown matches the server commission of 560 that is checked after the refused
		// withdrawal.
		assertEquals("￥560.00", shown(phone, "overage_tv"));
		assertFalse(seen(phone, "wallet_list").contains("锦旗收入\n20.00"));
		loadMore(phone);
		assertTrue(seen(phone, "wallet_list").contains("锦旗收入\n20.00"));
		assertEquals("已无更多数据！", toast());

		phone.tap("提现");
		assertTrue(phone.top() instanceof WithdrawalsAct);
		assertEquals("最多可提现560.00元", ((EditText) phone.find("amount_et")).getHint().toString());
		phone.type("name_et", "王一");
		phone.type("card_et", "6222000011112222");
		phone.type("bankname_et", "示例银行");
		// 600 is more than the 560 available: the insufficient-funds toast shows and the server's
		// commission stays at 560.
		phone.type("amount_et", "600");
		phone.tap("提交");
		assertEquals("可提现金额不足！", toast());
		assertEquals(560.0, server.state().user(11).commission, 0.001);

		// 50 is within the balance, so the request is taken and the app returns to the wallet.
		phone.type("amount_et", "50");
		phone.tap("提交");
		phone.pass(500);
		assertEquals("提现申请已提交", toast());
		assertTrue(phone.top() instanceof MyWalletActivity);
		// Going back and reopening reloads the wallet: 560 - 50 = 510, and a 50.00 withdrawal row
		// appears.
		phone.back();
		open(phone, "我的钱包");
		assertEquals("￥510.00", shown(phone, "overage_tv"));
		assertTrue(seen(phone, "wallet_list").contains("提现\n50.00\n"));
	}

	@Test
	public void anEmptyWalletSaysSoAndOffersNoWithdrawal() {
		// Doctor 13 has no records and no balance, so 提现 only toasts and stays on the wallet.
		Phone phone = loggedInOnMine("13900000013");
		open(phone, "我的钱包");
		assertEquals("暂无收支记录", shown(phone, "empty_notice_tv"));
		phone.tap("提现");
		assertEquals("暂无可提现金额，继续努力！", toast());
		assertTrue(phone.top() instanceof MyWalletActivity);
	}

	@Test
	public void pointsTasksOpenTheirScreensAndADoneTaskShowsInThePointsAndItsHistory() {
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "积分");
		// The starting points are read from the server, so the later check of points + 10 does not
		// depend on the seed.
		int points = server.state().user(1).integral;
		assertEquals(String.valueOf(points), shown(phone, "integral_num"));
		assertTrue(seen(phone, "circle_list").contains("积分可在商城兑换商品，100积分可抵扣1元"));
		// Each row holds the task text, the screen it must start, an extra's name and its expected
		// value; the started intent is checked, not the screen.
		Object[][] tasks = { { "首次提问", SendPostActivity.class, "type", "question" },
				{ "写日记", SendPostActivity.class, "type", "diary" }, { "邀请好友", WebViewActivity.class, "type", "4" } };
		for (Object[] task : tasks) {
			openRow(phone, "circle_list", (String) task[0]);
			Intent opened = phone.started.get(phone.started.size() - 1);
			assertEquals(((Class<?>) task[1]).getName(), opened.getComponent().getClassName());
			assertEquals(task[3], opened.getStringExtra((String) task[2]));
			phone.back();
			assertTrue(phone.top() instanceof MyIntegralActivity);
		}
		// 绑定手机 is already done for this user, so tapping it must leave the count of started
		// intents unchanged.
		int opened = phone.started.size();
		openRow(phone, "circle_list", "绑定手机");
		assertEquals("a task done opens nothing", opened, phone.started.size());

		openRow(phone, "circle_list", "完善资料");
		assertTrue(phone.top() instanceof PersonalInformation);
		phone.tap("保存");
		// At most 50 passes of 100 ms (5 seconds) while waiting for the profile to close itself
		// and leave the points screen on top.
		for (int i = 0; i < 50 && !(phone.top() instanceof MyIntegralActivity); i++)
			phone.pass(100); // the points dialog closes the profile when its animation ends
		phone.answered();
		// Completing the profile adds 10 points.
		assertEquals(String.valueOf(points + 10), shown(phone, "integral_num"));
		View profileTask = rowShowing(phone, "circle_list", "完善资料");
		// A done task hides its arrow with INVISIBLE, not GONE.
		assertEquals("done: no arrow", View.INVISIBLE, profileTask.findViewById(R.id.integral_right).getVisibility());

		open(phone, "积分明细");
		assertTrue(phone.top() instanceof IntegralChangeActivity);
		String history = seen(phone, "circle_list");
		// The history lists newest first, so the just-earned 完善资料 entry comes before the older
		// 绑定手机 entry.
		assertTrue(history, history.contains("完善资料\n") && history.indexOf("完善资料") < history.indexOf("绑定手机"));
	}

	@Test
	public void thePointsHistoryPagesOn() {
		server.edit(s -> {
			// Ten new entries of 1 point each push the older 注册奖励 entry past the first page.
			for (int i = 1; i <= 10; i++)
				s.addPoints(s.user(1), 1, "被点赞" + i);
		});
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "积分");
		open(phone, "积分明细");
		assertFalse(seen(phone, "circle_list").contains("注册奖励"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("注册奖励"));
	}
}
