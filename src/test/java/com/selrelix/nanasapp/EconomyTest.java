/*
 * Economy tests that drive real screens through the Host from AppTestCase and read the outcome
 * from the app's shared preferences: robbing a friend, buying shields with rubies or through Play
 * billing, collecting rubies rewards, opening the daily loot, and the profile and ranks screens.
 * Most tests sign in, reach a screen from the camera screen or launch it directly, click views,
 * then wait on the looper until a screen, dialog or stored value appears. The server's answers are
 * fetched with CouponsTest.call, so the expected numbers are starting counts plus what a dialog or
 * view reports; for Dana these are 20 rubies, 1 shield and 3 thieves, as the profile test shows.
 */
package com.selrelix.nanasapp;

import static com.selrelix.nanasapp.CouponsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import activity.AboutYouActivity;
import activity.CameraActivity;
import activity.DailyLootActivity;
import activity.GetRubiesActivity;
import activity.LetsRobActivity;
import activity.ProfileRankActivity;
import activity.RanksActivity;
import activity.RoberyLoadingActivity;
import activity.ShildsActivity;
import activity.ThiefActivity;
import popup.SurePopupActivity;
import utils.HorizontalListView;
import web.GetUserDetails;
import web.SetNanaRedeem;
import web.SetNewAttack;

/** Robbing a friend, shields, rubies rewards, daily loot, profile and ranks. */
public class EconomyTest extends AppTestCase {

	/**
	 * Returns "" for a missing key, so a later Integer.parseInt on it throws and fails the test.
	 */
	private static String pref(String key) {
		return App.sharedPreferences.getString(key, "");
	}

	/**
	 * Tests run this before reading stored counts so they hold the server's latest figures.
	 */
	private void refresh() {
		call(host, new GetUserDetails());
	}

	private FirebaseAnalytics fa() {
		return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts from the camera screen, clicks the given button and waits until the screen in front
	 * is of the requested class; the raw cast hands the caller that class.
	 */
	private <T> T fromCamera(int button, Class<T> screen) {
		start();
		host.waitFor(CameraActivity.class).findViewById(button).performClick();
		return (T) host.waitFor((Class) screen);
	}

	/**
	 * Goes from the thief screen to the friends list, taps the friend's picture, waits through the
	 * loading screen until a dialog with txt_1 shows, and returns that dialog.
	 */
	private Dialog robFrom(ThiefActivity thief, String friend) {
		thief.findViewById(R.id.use_thief_btn).performClick();
		LetsRobActivity rob = host.waitFor(LetsRobActivity.class);
		CouponsTest.friendCell(host, rob, friend).findViewById(R.id.crazy_nana_img).performClick();
		host.waitFor(RoberyLoadingActivity.class);
		host.waitFor(() -> dialogShowing(R.id.txt_1));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void robAFriendMeetsAShieldThenTakesRubies() {
		signIn("noa@example.com", "noa12345");
		ThiefActivity thief = fromCamera(R.id.thief_btn, ThiefActivity.class);
		// Dana starts with one shield, so the first attempt only breaks it.
		Dialog shield = robFrom(thief, "Dana Levi");
		assertTrue(text(shield, R.id.txt_1).startsWith("Dana Levi"));
		shield.findViewById(R.id.lets_revenge).performClick();
		host.waitFor(ThiefActivity.class);
		Dialog robbed = robFrom(thief, "Dana Levi");
		// Keeps just the digits of the message, so a text such as "Dana Levi lost 5 rubies" yields
		// "5".
		String got = text(robbed, R.id.txt_1).replaceAll("\\D", "");
		robbed.findViewById(R.id.lets_revenge).performClick();
		host.waitFor(ThiefActivity.class);
		// Waits for the stored thief count to drop so the robbery is recorded before rubies are
		// checked.
		host.waitFor(() -> pref("userThiefs").equals("1"));
		// With got = 5, Noa expects 12 + 5 = 17 here and Dana 20 - 5 = 15 below.
		assertEquals(12 + Integer.parseInt(got), Integer.parseInt(pref("userRubies")));
		signIn("dana@example.com", "dana1234");
		assertEquals(20 - Integer.parseInt(got), Integer.parseInt(pref("userRubies")));
		assertEquals("0", pref("userShields"));
	}

	@Test
	public void robberyWithoutThievesFailsAndThenShowsNotEnough() {
		signIn("dana@example.com", "dana1234");
		// Three attacks use up the three thieves Dana starts with.
		for (int i = 0; i < 3; i++) call(host, new SetNewAttack("101", fa()));
		// The stored count still says 3: the server refuses and the screen says why.
		LetsRobActivity rob = host.launch(LetsRobActivity.class, new Intent());
		CouponsTest.friendCell(host, rob, "Omer Cohen").findViewById(R.id.crazy_nana_img).performClick();
		host.waitFor(RoberyLoadingActivity.class);
		host.waitFor(() -> dialogShowing(R.id.txt_1));
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("You have no thieves left", text(failed, R.id.txt_1));
		failed.findViewById(R.id.save_it).performClick();
		host.waitFor(LetsRobActivity.class);
		host.waitFor(() -> pref("userThiefs").equals("0"));
		CouponsTest.friendCell(host, rob, "Omer Cohen").findViewById(R.id.crazy_nana_img).performClick();
		// The stored count is now "0", so the screen shows its not-enough panel instead of
		// starting a robbery.
		assertEquals(View.VISIBLE, rob.findViewById(R.id.rl_not_enough).getVisibility());
		ThiefActivity thief = host.launch(ThiefActivity.class, new Intent());
		thief.findViewById(R.id.use_thief_btn).performClick();
		host.settle();
		assertEquals(View.VISIBLE, thief.findViewById(R.id.rl_not_enough).getVisibility());
		// Nothing was started, so the thief screen stays in front.
		assertTrue(host.front() instanceof ThiefActivity);
	}

	@Test
	public void shieldsBoughtWithRubiesWhenThereAreEnough() {
		signIn("dana@example.com", "dana1234");
		ProfileRankActivity profile = fromCamera(R.id.profile_btn, ProfileRankActivity.class);
		// Bought from the profile's inventory, they show on return.
		((HorizontalListView) profile.findViewById(R.id.hlvCustomList)).performItemClick(null, 3, 0);
		ShildsActivity shields = host.waitFor(ShildsActivity.class);
		LinearLayout cards = shields.findViewById(R.id.protection_ll);
		// Waits for the cards to load by reading the third card's label row, whose second view
		// says "7 SHIELDS".
		host.waitFor(() -> ((TextView) ((LinearLayout) ((LinearLayout) cards.getChildAt(2)).getChildAt(0)).getChildAt(1)).getText().toString().equals("7 SHIELDS"));
		shields.findViewById(R.id.attack_ll1).performClick();
		host.waitFor(() -> shields.findViewById(R.id.rl_buy_success).getVisibility() == View.VISIBLE);
		// The purchase costs 10 rubies: Dana's 20 become 10 and her 1 shield becomes 2.
		assertEquals("2", ((TextView) shields.findViewById(R.id.counter_tv)).getText().toString());
		assertEquals("10", pref("userRubies"));
		host.back();
		host.waitFor(ProfileRankActivity.class);
		assertEquals("2", ((TextView) profile.findViewById(R.id.shield_btn)).getText().toString());
		assertEquals("10", ((TextView) profile.findViewById(R.id.rubies_btn)).getText().toString());
	}

	@Test
	public void shieldsWithoutRubiesGoToPlayWhosePurchaseGrantsNothingUnverified() throws Exception {
		signIn("dana@example.com", "dana1234");
		ShildsActivity shields = host.launch(ShildsActivity.class, new Intent());
		LinearLayout cards = shields.findViewById(R.id.protection_ll);
		host.waitFor(() -> ((TextView) ((LinearLayout) ((LinearLayout) cards.getChildAt(2)).getChildAt(0)).getChildAt(1)).getText().toString().equals("7 SHIELDS"));
		// The third card costs more rubies than Dana has, so the not-enough panel shows instead of
		// a purchase.
		shields.findViewById(R.id.attack_ll3).performClick();
		assertEquals(View.VISIBLE, shields.findViewById(R.id.rl_not_enough).getVisibility());
		shields.findViewById(R.id.save_it).performClick();
		host.settle();
		// A paid store (set here by the test) reports the purchase; the server cannot verify it: the app grants nothing.
		Field bp = ShildsActivity.class.getDeclaredField("bp"), handler = BillingProcessor.class.getDeclaredField("handler");
		bp.setAccessible(true);
		handler.setAccessible(true);
		// PurchaseInfo and TransactionDetails have no public constructors, so they are opened by
		// reflection and built from a purchase response in JSON.
		Constructor<PurchaseInfo> info = PurchaseInfo.class.getDeclaredConstructor(String.class);
		Constructor<TransactionDetails> details = TransactionDetails.class.getDeclaredConstructor(PurchaseInfo.class);
		info.setAccessible(true);
		details.setAccessible(true);
		// Clears earlier toasts so the wait below sees only the one this purchase shows.
		ShadowToast.reset();
		((BillingProcessor.IBillingHandler) handler.get(bp.get(shields))).onProductPurchased("shields_7", details.newInstance(info.newInstance(
				"{\"purchaseState\":\"0\",\"orderId\":\"o1\",\"productId\":\"shields_7\",\"purchaseTime\":1}")));
		host.waitFor(() -> "Error!".equals(ShadowToast.getTextOfLatestToast()));
		// Counts stay at Dana's starting 1 shield and 20 rubies, and the screen stays open.
		assertEquals("1", pref("userShields"));
		assertEquals("20", pref("userRubies"));
		assertFalse(shields.isFinishing());
	}

	@Test
	public void rubiesRewardShowsProgressAndIsCollectedOnce() {
		signIn("dana@example.com", "dana1234");
		CouponsTest.catchNanas(host, "Free fries");
		// Redeeming one coupon is what moves the rubies rewards' progress.
		assertTrue((Boolean) call(host, new SetNanaRedeem(CouponsTest.coupon(host, "1", "Free fries").getID(), "", "", fa())));
		GetRubiesActivity rubies = fromCamera(R.id.rubies_btn, GetRubiesActivity.class);
		ListView list = rubies.findViewById(R.id.lst);
		// Row 4 is built straight from the adapter rather than through CouponsTest.cell.
		View social = CouponsTest.cell(host, list, 1), shopper = list.getAdapter().getView(4, null, list);
		assertEquals("1/3", ((TextView) social.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(View.INVISIBLE, social.findViewById(R.id.collect_btn).getVisibility());
		assertEquals("SHOPPER", ((TextView) shopper.findViewById(R.id.tv_1)).getText().toString());
		assertEquals("1/1", ((TextView) shopper.findViewById(R.id.tv_progress)).getText().toString());
		shopper.findViewById(R.id.collect_btn).performClick();
		// The second click must not pay again: 20 + 2 gives 22, never 24.
		shopper.findViewById(R.id.collect_btn).performClick();
		host.waitFor(() -> pref("userRubies").equals("22"));
		// Advances the main looper's clock past the delayed step that removes the collected
		// reward, leaving 4 rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		host.waitFor(() -> list.getAdapter().getCount() == 4);
		// Fetching the details again confirms the server holds 22 too.
		refresh();
		assertEquals("22", pref("userRubies"));
		// A lost session answers "Unauthorized" where the list was: the screen stays and closes its loader.
		server.reset();
		GetRubiesActivity again = host.launch(GetRubiesActivity.class, new Intent());
		host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertSame(again, host.front());
	}

	@Test
	public void dailyLootOpensAndSendsTheWinningsThenCountsDown() {
		signIn("dana@example.com", "dana1234");
		DailyLootActivity loot = fromCamera(R.id.daily_loot_btn, DailyLootActivity.class);
		assertEquals(View.VISIBLE, loot.findViewById(R.id.open_rl).getVisibility());
		loot.findViewById(R.id.open_btn).performClick();
		// This refresh is also what lets the sent winnings come back before the counts are read.
		refresh(); // the winnings have been sent and answered
		// Lets the 1100 ms of delayed work run so the opening animation ends, which the null
		// animation below confirms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		int[] won = new int[4];
		int[] ids = {R.id.text_on1, R.id.text_on2, R.id.text_on3, R.id.text_on4};
		assertEquals(null, loot.findViewById(ids[0]).getAnimation());
		// Each view shows one winning; won[0] to won[3] are added to thieves, rubies, shields and
		// magnets respectively.
		for (int i = 0; i < 4; i++) won[i] = Integer.parseInt(((TextView) loot.findViewById(ids[i])).getText().toString());
		assertEquals(3 + won[0], Integer.parseInt(pref("userThiefs")));
		assertEquals(20 + won[1], Integer.parseInt(pref("userRubies")));
		assertEquals(1 + won[2], Integer.parseInt(pref("userShields")));
		assertEquals(2 + won[3], Integer.parseInt(pref("userMagnets")));
		DailyLootActivity again = host.launch(DailyLootActivity.class, new Intent());
		assertEquals(View.VISIBLE, again.findViewById(R.id.not_open_rl).getVisibility());
		// Right after opening, the countdown to the next loot reads 23 or 24 hours.
		assertTrue(((TextView) again.findViewById(R.id.timer_tv)).getText().toString().matches("2[34]:\\d\\d:\\d\\d"));
		assertFalse(again.findViewById(R.id.open_btn).isEnabled());
	}

	@Test
	public void dailyLootOpensEarlyForFiveRubiesOnlyWithEnough() {
		signIn("dana@example.com", "dana1234");
		// After this call and a refresh the loot is closed, so text_time_ll offers the early
		// opening.
		assertEquals("true", call(host, new web.SetUserDailyLootWinning(0, 0, 0, 1, "setUserDailyLootWinning")));
		refresh();
		DailyLootActivity loot = host.launch(DailyLootActivity.class, new Intent());
		loot.findViewById(R.id.text_time_ll).performClick();
		host.waitFor(SurePopupActivity.class).findViewById(R.id.save_it).performClick();
		host.waitFor(DailyLootActivity.class);
		refresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(null, loot.findViewById(R.id.text_on2).getAnimation());
		int won = Integer.parseInt(((TextView) loot.findViewById(R.id.text_on2)).getText().toString());
		// Opening early costs 5 rubies: 20 - 5 = 15, plus what the second view shows.
		assertEquals(15 + won, Integer.parseInt(pref("userRubies")));
		// With fewer than 5 rubies the screen refuses before asking.
		App.sharedPreferences.edit().putString("userRubies", "4").commit();
		DailyLootActivity poor = host.launch(DailyLootActivity.class, new Intent());
		poor.findViewById(R.id.text_time_ll).performClick();
		host.settle();
		// The not-enough popup shows and no confirmation screen is started.
		assertEquals(View.VISIBLE, poor.findViewById(R.id.ll_popup_not_enough).getVisibility());
		assertTrue(host.front() instanceof DailyLootActivity);
	}

	@Test
	public void profileShowsRankCountsAndInventoryEditsAndListsRanks() {
		signIn("dana@example.com", "dana1234");
		ProfileRankActivity profile = fromCamera(R.id.profile_btn, ProfileRankActivity.class);
		assertEquals("Dana Levi", ((TextView) profile.findViewById(R.id.welcome_back)).getText().toString());
		// The first name in ranks_types, which the profile shows for a new player.
		String rank = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ranks_types)[0];
		assertTrue(((TextView) profile.findViewById(R.id.rank_tv1)).getText().toString().contains(rank));
		// The total reads ": 0" for Dana in these tests.
		assertTrue(((TextView) profile.findViewById(R.id.total_tv1)).getText().toString().endsWith(": 0"));
		assertEquals("20", ((TextView) profile.findViewById(R.id.rubies_btn)).getText().toString());
		assertEquals("1", ((TextView) profile.findViewById(R.id.shield_btn)).getText().toString());
		assertEquals("3", ((TextView) profile.findViewById(R.id.thief_btn)).getText().toString());
		HorizontalListView inventory = profile.findViewById(R.id.hlvCustomList);
		// The inventory list has five items.
		assertEquals(5, inventory.getAdapter().getCount());
		profile.findViewById(R.id.edit_iv).performClick();
		AboutYouActivity about = host.waitFor(AboutYouActivity.class);
		((EditText) about.findViewById(R.id.nickname_et)).setText("Dana Lev");
		about.findViewById(R.id.conti).performClick();
		host.waitFor(ProfileRankActivity.class);
		// Waits for the saved nickname to show on the profile after returning.
		host.waitFor(() -> ((TextView) profile.findViewById(R.id.welcome_back)).getText().toString().equals("Dana Lev"));
		profile.findViewById(R.id.rank_ll).performClick();
		RanksActivity ranks = host.waitFor(RanksActivity.class);
		// The ranks list has eleven rows.
		assertEquals(11, ((ListView) ranks.findViewById(R.id.lst)).getAdapter().getCount());
	}
}
