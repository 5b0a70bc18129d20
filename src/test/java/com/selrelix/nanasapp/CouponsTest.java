/*
 * Drives the coupon screens as a signed-in user and checks both what they show and what the server
 * then holds. Each test first catches the nanas it needs through the app's own requests, not
 * through the map screen. It then opens screens through Host, either from the launcher or directly
 * with intent extras, and clicks views found by id. The static helpers also run requests directly
 * through call, so server state can be read back or changed between steps. Other test classes in
 * the package can use these helpers.
 */
package com.selrelix.nanasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import activity.AddressActivity;
import activity.CameraActivity;
import activity.CrazyNanasActivity;
import activity.FriendsActivity;
import activity.LetsRobActivity;
import activity.NanasActivity;
import activity.NanasGridActivity;
import activity.NanasSurpriseActivity;
import activity.ThankYouActivity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import classes.CuponObject;
import popup.CrazyNanaPopupActivity;
import utils.AndroidBarcodeView;
import web.GetNanasAroundMe;
import web.SetNanaCatch;
import web.getMyNanasListByCompany;

/** My nanas, redeem and gift, the crazy-nana winner form, surprising a friend, the crazy nanas catalogue. */
public class CouponsTest extends AppTestCase {

	/** Runs one request through the app's WebExecutor and waits for its answer (or error text). */
	@SuppressWarnings("unchecked")
	static <T> T call(Host host, SuperRequest<T> request) {
		// Holds either the answer or the error text, whichever comes first; a null answer cannot
		// be told apart from no answer yet.
		final AtomicReference<Object> got = new AtomicReference<>();
		new WebExecutor(null, request, new OnComplete<Object>() {
			public void complete(Object result) {
				got.set(result);
			}
		}).onError(new OnError() {
			public void error(String e) {
				got.set(e);
			}
		}).execute();
		// Blocks the test until one of the two callbacks has stored something, letting the request
		// run on the app's executor meanwhile.
		host.waitFor(() -> got.get() != null);
		return (T) got.get();
	}

	/** Catches the named nanas as CatchView does (GetNanasAroundMe, then SetNanaCatch), walking 2 km north a round. */
	static void catchNanas(Host host, String... names) {
		List<String> left = new ArrayList<>(Arrays.asList(names));
		// At most three rounds: the map centre moves north by 0.02 degrees each round, so the
		// searches run at LAT, LAT + 0.02 and LAT + 0.04.
		for (int round = 0; round < 3 && !left.isEmpty(); round++) {
			List<Map<String, String>> around = new Gson().fromJson((String) call(host, new GetNanasAroundMe(true,
					"" + (Host.LAT + round * 0.02), "" + Host.LNG)),
					new TypeToken<List<Map<String, String>>>() {}.getType());
			// remove drops one listed name per nana found, so a name is caught once for each time
			// it was asked for.
			for (Map<String, String> n : around)
				if (left.remove(n.get("Name"))) {
					String type = n.get("CouponType");
					// Coupon types 100 and 200 go through the crazy-nana catch endpoint; all other
					// types use the plain one.
					String method = type.equals("100") || type.equals("200") ? "setCrazyNanaCatch" : "setNanaCatch";
					assertEquals("true", call(host, new SetNanaCatch(type, n.get("ID"), n.get("latitude"), n.get("longitude"), method, "false",
							FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()))));
				}
		}
		// Names not found in any of the three rounds fail the test here and are listed in the
		// message.
		assertTrue("not caught: " + left, left.isEmpty());
	}

	/** The user's coupons of a company as the server now holds them. */
	static List<CuponObject> coupons(Host host, String company) {
		// Reads the list afresh from the server on each call, so the result reflects any change
		// made since.
		return new Gson().fromJson((String) call(host, new getMyNanasListByCompany(company)), new TypeToken<List<CuponObject>>() {}.getType());
	}

	/**
	 * Returns the first coupon with that name, or null, so a later getter on the result fails the
	 * test with an exception.
	 */
	static CuponObject coupon(Host host, String company, String name) {
		for (CuponObject c : coupons(host, company)) if (c.getName().equals(name)) return c;
		return null;
	}

	/** The list row of the named coupon, bound fresh by the screen's adapter. */
	static View row(Host host, Activity screen, String name) {
		// Each call binds a new row with no view to reuse, so asking again after a click shows the
		// item's changed state. Clicks on the returned row still run the adapter's listeners.
		final ListView list = screen.findViewById(R.id.list);
		host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CuponObject) list.getAdapter().getItem(i)).getName().equals(name)) return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row " + name);
	}

	static View cell(Host host, AdapterView<?> grid, int position) {
		// Waits until the adapter has an item at that position before binding it.
		host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
		return grid.getAdapter().getView(position, null, grid);
	}

	static View friendCell(Host host, LetsRobActivity rob, String name) {
		// The pull-to-refresh wrapper holds the real GridView, whose adapter carries the friends.
		GridView grid = ((PullToRefreshGridView) rob.findViewById(R.id.gridview_rob)).getRefreshableView();
		// Only waits for an adapter, so an empty or unmatched list ends in an AssertionError, not
		// a wait.
		host.waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.name_tv)).getText().toString().equals(name)) return cell;
		}
		throw new AssertionError("no friend " + name);
	}

	/** Sends the row's coupon to Omer through the send-gift tab and LetsRob; gives LetsRob once it shows the sent popup. */
	private LetsRobActivity giftToOmer(View row) {
		// Opens the row's send-gift tab, whose panel must then be visible before the send button
		// is used.
		row.findViewById(R.id.warp_btn3_rl).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.send_gift_ll).getVisibility());
		row.findViewById(R.id.send_prize_btn).performClick();
		LetsRobActivity rob = host.waitFor(LetsRobActivity.class);
		// Picks the friend's cell by its shown name, then sends; the confirmation's ok button
		// appearing marks the answer as handled.
		friendCell(host, rob, "Omer Cohen").findViewById(R.id.crazy_nana_img).performClick();
		rob.findViewById(R.id.save_it).performClick();
		host.waitFor(() -> rob.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
		return rob;
	}

	private NanasActivity openCompany(String id) {
		// Only ID chooses the company's coupons; the name and image extras carry fixed text.
		return host.launch(NanasActivity.class, new Intent().putExtra("ID", id).putExtra("name", "X").putExtra("imageFile", "x"));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void myNanasSendsACouponAsAGiftToAFriend() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Free fries");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.nanas_page_button).performClick();
		NanasGridActivity grid = host.waitFor(NanasGridActivity.class);
		// The first cell in the grid is the only company holding the coupon just caught.
		cell(host, (GridView) grid.findViewById(R.id.gridview_nanas), 0).findViewById(R.id.nana_img).performClick();
		NanasActivity nanas = host.waitFor(NanasActivity.class);
		// The row is bound again after the more button, so the asserted visibility comes from the
		// item's new state.
		row(host, nanas, "Free fries").findViewById(R.id.more_btn).performClick();
		View row = row(host, nanas, "Free fries");
		assertEquals(View.VISIBLE, row.findViewById(R.id.warp_hide).getVisibility());
		giftToOmer(row).findViewById(R.id.ok_btn).performClick();
		host.waitFor(NanasActivity.class);
		// Gift status "100" is checked both on the screen's first item and on the server's copy.
		assertEquals("100", ((CuponObject) ((ListView) nanas.findViewById(R.id.list)).getAdapter().getItem(0)).getGiftStatus());
		assertEquals("100", coupon(host, "1", "Free fries").getGiftStatus());
		// A lost session answers "Unauthorized" where the list was: switching tabs keeps the list.
		server.reset();
		nanas.findViewById(R.id.all_btn).performClick();
		// The progress dialog closing marks the end of the reload request.
		host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((ListView) nanas.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void redeemShowsTheCodeOrBarcodeByKindAfterTheAttentionPopup() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Coffee quiz", "10% off shoes", "Cake of the day");
		NanasActivity nanas = openCompany("2");
		// A QR coupon asks for attention first, then shows its QR code; redeemed, it shows it at once.
		row(host, nanas, "Coffee quiz").findViewById(R.id.redeem_btn).performClick();
		// A QR coupon first shows an attention dialog; continuing opens the code dialog as the
		// latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.continu_btn).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("NANA-K2", text(qr, R.id.barcode_tv));
		// The barcode view is the last child added to the dialog's barcode container.
		assertTrue(((LinearLayout) qr.findViewById(R.id.warp_barcode)).getChildAt(((LinearLayout) qr.findViewById(R.id.warp_barcode)).getChildCount() - 1) instanceof AndroidBarcodeView);
		// Redeeming reaches the server on its own, so the test polls the server until the flag
		// turns true.
		host.waitFor(() -> "true".equals(coupon(host, "2", "Coffee quiz").getRedeemed()));
		row(host, nanas, "Coffee quiz").findViewById(R.id.redeem_btn).performClick();
		// Once redeemed, the code dialog opens with no attention step.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.barcode_tv) == null);
		// A mini-site coupon shows its code at once and is redeemed.
		row(host, nanas, "Cake of the day").findViewById(R.id.redeem_btn).performClick();
		assertEquals("NANA-K11", text(ShadowDialog.getLatestDialog(), R.id.code_txt));
		host.waitFor(() -> "true".equals(coupon(host, "2", "Cake of the day").getRedeemed()));
		// An EAN-13 coupon: attention, then the barcode; cancel leaves it unredeemed.
		NanasActivity shoes = openCompany("3");
		row(host, shoes, "10% off shoes").findViewById(R.id.redeem_btn).performClick();
		// Cancel on the attention dialog must not redeem the coupon.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertEquals("false", coupon(host, "3", "10% off shoes").getRedeemed());
		row(host, shoes, "10% off shoes").findViewById(R.id.redeem_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.continu_btn).performClick();
		assertEquals("5901234123457", text(ShadowDialog.getLatestDialog(), R.id.barcode_tv));
	}

	@Test
	public void miniSiteCouponWhoseCodeWasShownIsStillSentAsAGift() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Cake of the day");
		NanasActivity nanas = openCompany("2");
		row(host, nanas, "Cake of the day").findViewById(R.id.redeem_btn).performClick();
		// The code being shown is enough to mark a mini-site coupon redeemed; the gift is sent
		// afterwards.
		host.waitFor(() -> "true".equals(coupon(host, "2", "Cake of the day").getRedeemed()));
		giftToOmer(row(host, nanas, "Cake of the day"));
		signIn("omer@example.com", "omer1234");
		// Signed in as the receiver, the coupon carries gift status "200".
		assertEquals("200", coupon(host, "2", "Cake of the day").getGiftStatus());
	}

	@Test
	public void giftedRedeemedAndCrazyCouponsCannotBeSent() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Free fries", "Coffee quiz", "Crazy headphones");
		// Redeeming and gifting go through direct requests, not through the screens, to set up the
		// three blocked cases.
		assertTrue((Boolean) call(host, new web.SetNanaRedeem(coupon(host, "2", "Coffee quiz").getID(), "", "",
				FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()))));
		String fries = coupon(host, "1", "Free fries").getID();
		assertTrue((Boolean) call(host, new web.SetSendNanaAsaGift(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()), fries, "101")));
		// Each case gives the company id, the coupon name and the name of the string resource the
		// row must show.
		String[][] cases = {{"1", "Free fries", "not_enable_send_gift"}, {"2", "Coffee quiz", "used_cupon"},
				{"25", "Crazy headphones", "not_enable_send_gift_crazy"}};
		for (String[] c : cases) {
			View row = row(host, openCompany(c[0]), c[1]);
			row.findViewById(R.id.warp_btn3_rl).performClick();
			assertEquals(c[1], View.GONE, row.findViewById(R.id.send_gift_ll).getVisibility());
			// The expected message is looked up by resource name, so the assertion follows the
			// app's own text.
			int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(c[2], "string", "com.selrelix.nanasapp");
			assertEquals(c[1], RuntimeEnvironment.getApplication().getString(res),
					((TextView) row.findViewById(R.id.coming_soon_txt_heb)).getText().toString());
		}
	}

	@Test
	public void crazyNanaWinnerFormIsSentAndThanked() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Crazy sneakers");
		NanasActivity nanas = openCompany("3");
		row(host, nanas, "Crazy sneakers").findViewById(R.id.more_btn).performClick();
		row(host, nanas, "Crazy sneakers").findViewById(R.id.btn_prize).performClick();
		AddressActivity form = host.waitFor(AddressActivity.class);
		fill(form, "Levi", "Dana", "12", "Oak", "Haifa", "0501234567");
		form.findViewById(R.id.conti).performClick();
		host.waitFor(ThankYouActivity.class);
		// The server marks the winner form as filled only after the thank-you screen has appeared.
		assertEquals("true", coupon(host, "3", "Crazy sneakers").getCrazyNanasWinnerFillForm());
	}

	@Test
	public void winnerFormRefusesShortFieldsAndBadPhones() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Crazy sneakers");
		CuponObject prize = coupon(host, "3", "Crazy sneakers");
		AddressActivity form = host.launch(AddressActivity.class, new Intent().putExtra("cuponObject", prize).putExtra("index", "0"));
		String[] valid = {"Levi", "Dana", "12", "Oak", "Haifa", "0501234567"};
		// The first five values break one field each; the last three all break the phone, e.g. i =
		// 7 gives "+972501234567" in the phone field.
		String[] bad = {"L", "D", "", "O", "Ha", "050123456", "05012345a7", "+972501234567"};
		for (int i = 0; i < bad.length; i++) {
			// Each round starts from a copy of the valid values, and fill rewrites all six fields,
			// so only one field is bad at a time.
			String[] values = valid.clone();
			values[Math.min(i, 5)] = bad[i];
			fill(form, values);
			form.findViewById(R.id.conti).performClick();
			host.settle();
			assertFalse(bad[i], form.findViewById(R.id.conti).isEnabled());
			// The bad field must turn red, the button must stay disabled, and the form must stay
			// open.
			assertEquals(bad[i], Color.RED, ((EditText) form.findViewById(FIELDS[Math.min(i, 5)])).getCurrentTextColor());
			assertFalse(form.isFinishing());
		}
		// None of the refused submissions reached the server.
		assertEquals("false", coupon(host, "3", "Crazy sneakers").getCrazyNanasWinnerFillForm());
	}

	/**
	 * The order of these ids matches the order of values passed to fill.
	 */
	private static final int[] FIELDS = {R.id.name_et, R.id.first_name_et, R.id.home_number_et, R.id.address_et, R.id.city_et, R.id.phone_number_et};

	private static void fill(Activity form, String... values) {
		for (int i = 0; i < FIELDS.length; i++) ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
	}

	@Test
	public void surpriseAFriendWithACrazyNana() {
		signIn("dana@example.com", "dana1234");
		catchNanas(host, "Crazy sneakers");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.friends_page_button).performClick();
		FriendsActivity friends = host.waitFor(FriendsActivity.class);
		// The friends list sits inside a pull-to-refresh wrapper; clicking the first friend's
		// location image opens their nanas grid.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) friends.findViewById(R.id.list_friends)).getRefreshableView();
		cell(host, list, 0).findViewById(R.id.location_img).performClick();
		NanasGridActivity grid = host.waitFor(NanasGridActivity.class);
		// The crazy button is hidden on this grid.
		assertEquals(View.GONE, grid.findViewById(R.id.crazy_button).getVisibility());
		cell(host, (GridView) grid.findViewById(R.id.gridview_nanas), 0).findViewById(R.id.nana_img).performClick();
		NanasSurpriseActivity surprise = host.waitFor(NanasSurpriseActivity.class);
		row(host, surprise, "Crazy sneakers").findViewById(R.id.warp_top1).performClick();
		surprise.findViewById(R.id.save_it).performClick();
		// The ok button appearing marks the surprise request as answered.
		host.waitFor(() -> surprise.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE);
		surprise.findViewById(R.id.ok_btn).performClick();
		host.waitFor(FriendsActivity.class);
		// The surprised coupon carries gift status "100" for the sender.
		assertEquals("100", coupon(host, "3", "Crazy sneakers").getGiftStatus());
	}

	@Test
	public void crazyNanasCatalogueShowsElevenRanksLockedAboveTheUsersLevel() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.crazy_btn).performClick();
		CrazyNanasActivity crazy = host.waitFor(CrazyNanasActivity.class);
		ViewPager pager = crazy.findViewById(R.id.pager);
		host.waitFor(() -> pager.getAdapter() != null);
		TabLayout tabs = crazy.findViewById(R.id.sliding_tabs);
		// One tab per rank; only the first, the user's level here, is enabled.
		assertEquals(11, tabs.getTabCount());
		assertTrue(tabs.getTabAt(0).getCustomView().findViewById(R.id.img).isEnabled());
		assertFalse(tabs.getTabAt(1).getCustomView().findViewById(R.id.img).isEnabled());
		FrameLayout parent = new FrameLayout(crazy);
		// The pages are built into a detached FrameLayout, so each can be inspected without
		// swiping the pager.
		View first = (View) pager.getAdapter().instantiateItem(parent, 0), second = (View) pager.getAdapter().instantiateItem(parent, 1);
		assertEquals(View.GONE, first.findViewById(R.id.locked_img).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.locked_img).getVisibility());
		GridView cells = first.findViewById(R.id.gridview_crazy);
		// A cell of the unlocked page other than the first opens nothing; settle lets any pending
		// work run before checking the front screen.
		cell(host, cells, 1).findViewById(R.id.crazy_nana_img).performClick();
		host.settle();
		assertTrue(host.front() instanceof CrazyNanasActivity);
		cell(host, cells, 0).findViewById(R.id.crazy_nana_img).performClick();
		CrazyNanaPopupActivity popup = host.waitFor(CrazyNanaPopupActivity.class);
		// The first cell opens the popup with the big image of the first rank's first nana.
		assertTrue(popup.getIntent().getStringExtra("image").endsWith("cz1_1_big.png"));
	}
}
