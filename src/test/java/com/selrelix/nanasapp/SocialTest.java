/*
 * Robolectric tests of the social screens: the friends list, invitations, nanamoji, the
 * notifications list, chat and conversations. The file also holds static helpers that PushTest
 * imports. post sends form requests straight to the local test server, the way another player's
 * phone would, while tokenOf and token read access tokens from a response or from the app's
 * preferences. Tests set server state through post, start the app, click views, and wait through
 * host until lists reach an exact row count. row scrolls a ListView first so that the wanted
 * position is laid out before its child view is fetched.
 */
package com.selrelix.nanasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import activity.CameraActivity;
import activity.ChatActivity;
import activity.ConversationsActivity;
import activity.EmojyActivity;
import activity.FriendsActivity;
import activity.InvaiteFriendsActivity;
import activity.NanasGridActivity;
import activity.NotificationsActivity;
import classes.ChatItem;
import popup.ProfileRankPopupActivity;

public class SocialTest extends AppTestCase {

	/** A form POST straight to the stand-in server (what another player's phone would send). */
	static String post(String endpoint, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			// kv alternates key and value, so an odd length throws ArrayIndexOutOfBoundsException,
			// which the catch turns into an AssertionError. Only values are URL-encoded. For
			// example, ("userEmail", a, "userPassword", b) becomes "userEmail=a&userPassword=b".
			for (int i = 0; i < kv.length; i += 2)
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			// The server is always reached on the loopback address at port 18089.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/" + endpoint).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws for error statuses, so a refused request fails the test
			// through the catch below rather than returning a body.
			try (InputStream in = c.getInputStream()) {
				for (int b; (b = in.read()) >= 0; ) body.write(b);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, whether in encoding, connecting or reading, surfaces as an
			// AssertionError wrapping the cause.
			throw new AssertionError(e);
		}
	}

	static String tokenOf(String login) {
		// The greedy .* makes this capture the last "accessToken" value. If there is none, the
		// whole response is returned unchanged.
		return login.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
	}

	static String token() {
		// This returns an empty string when the app has stored no token.
		return App.sharedPreferences.getString(App.accessToken, "");
	}

	/** Signs dana in and opens the friends screen from the camera hub's bottom bar. */
	private FriendsActivity friends() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.friends_page_button).performClick();
		return host.waitFor(FriendsActivity.class);
	}

	private static ListView list(FriendsActivity f) {
		// PullToRefreshListView wraps the real ListView; getRefreshableView returns that inner
		// list.
		return ((PullToRefreshListView) f.findViewById(R.id.list_friends)).getRefreshableView();
	}

	private void waitRows(final FriendsActivity f, final int n) {
		// The count must equal n exactly and the list must be shown, so the wait also passes over
		// the moment an old page is still displayed.
		host.waitFor(() -> list(f).getAdapter() != null && list(f).getAdapter().getCount() == n && list(f).isShown());
	}

	/** The laid-out row of the given position. */
	private View row(FriendsActivity f, int position) {
		return row(list(f), position);
	}

	private static View row(ListView lv, int position) {
		// setSelection scrolls the position into view, and the 50 ms idle lets layout run.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// A ListView only keeps its visible rows as children, so the child index is the position
		// minus the first visible position. The result can be null if layout has not reached that
		// row.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Lets the given time pass on the main looper (animations, delayed posts). */
	static void pass(long ms) {
		// idleFor moves the main looper's clock forward and runs everything that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity f, int id) {
		// The cast assumes the view with that id is a TextView.
		return ((TextView) f.findViewById(id)).getText().toString();
	}

	@Test
	public void friendsFollowUnfollowProfileAndGift() {
		final FriendsActivity f = friends();
		waitRows(f, 1);
		// The signed-in account starts with one followed account and two followers, as the button
		// labels show.
		assertEquals("Following (1)", text(f, R.id.following_btn));
		assertEquals("Followers (2)", text(f, R.id.followers_btn));
		assertEquals("Omer Cohen", ((TextView) row(f, 0).findViewById(R.id.name)).getText().toString());

		// Noa follows dana: on the followers tab, dana follows her back.
		f.findViewById(R.id.followers_btn).performClick();
		waitRows(f, 2);
		// Following back from the second followers row raises the Following count. The server side
		// is then checked through the followed account's follower list, user 102.
		row(f, 1).findViewById(R.id.follow_img).performClick();
		host.waitFor(() -> text(f, R.id.following_btn).equals("Following (2)"));
		assertTrue(post("getFollowersList", "accessToken", token(), "userID", "102").contains("Dana Levi"));

		// Unfollow omer on the following tab, after the confirmation.
		f.findViewById(R.id.following_btn).performClick();
		waitRows(f, 2);
		row(f, 0).findViewById(R.id.follow_img).performClick();
		// Unfollowing only happens after the latest dialog's positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitRows(f, 1);
		host.waitFor(() -> text(f, R.id.following_btn).equals("Following (1)"));
		assertFalse(post("getFollowersList", "accessToken", token(), "userID", "101").contains("Dana Levi"));

		// The profile popup, then a gift for noa (they follow each other now).
		row(f, 0).findViewById(R.id.img).performClick();
		ProfileRankPopupActivity popup = host.waitFor(ProfileRankPopupActivity.class);
		assertEquals("Noa Katz", ((TextView) popup.findViewById(R.id.name_tv)).getText().toString());
		host.back();
		host.waitFor(FriendsActivity.class);
		// location_img opens the grid for that row's user, passing its ID as the UserID extra. The
		// bottom bar below opens the grid with no such extra.
		row(f, 0).findViewById(R.id.location_img).performClick();
		NanasGridActivity grid = host.waitFor(NanasGridActivity.class);
		assertEquals("102", grid.getIntent().getStringExtra("UserID"));
		grid.finish(); // as when the gift is sent (the surprise job), back to the friends screen
		host.waitFor(() -> host.front() == f);
		f.findViewById(R.id.nanas_page_button).performClick(); // the bottom bar still works here
		assertEquals(null, host.waitFor(NanasGridActivity.class).getIntent().getStringExtra("UserID"));
	}

	@Test
	public void friendsSearchNextPageAndPullToRefresh() {
		signIn("dana@example.com", "dana1234");
		// With the two existing followers, the 30 new ones make 32. The first page holds 25, and
		// scrolling to row 24 loads the rest.
		for (int i = 0; i < 30; i++) {
			String fan = post("signUp", "userFullName", "Fan " + i, "userEmail", "fan" + i + "@example.com", "userPassword", "fan");
			post("setFollowUser", "accessToken", tokenOf(fan), "userID", "100");
		}
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.friends_page_button).performClick();
		final FriendsActivity f = host.waitFor(FriendsActivity.class);
		f.findViewById(R.id.followers_btn).performClick();
		waitRows(f, 25);
		row(f, 24);
		waitRows(f, 32);
		((TextView) f.findViewById(R.id.search_ed)).setText("Noa");
		waitRows(f, 1);
		((TextView) f.findViewById(R.id.search_ed)).setText("");
		waitRows(f, 25);
		// Omer stops following dana; the list shows it after a pull from the top.
		post("setUnFollowUser", "accessToken", tokenOf(post("signIn", "userEmail", "omer@example.com", "userPassword", "omer1234")), "userID", "100");
		// Scrolling back to row 0 puts the list at its top, where a downward drag counts as a pull
		// to refresh.
		row(f, 0);
		PullToRefreshListView pull = (PullToRefreshListView) f.findViewById(R.id.list_friends);
		long t = SystemClock.uptimeMillis();
		// A down at y 10, moves to 200 and 400, and an up make a 390-pixel downward drag over 150
		// ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		// After the refresh, the account that unfollowed is gone and the first row is the other
		// follower.
		host.waitFor(() -> ((TextView) row(f, 0).findViewById(R.id.name)).getText().toString().equals("Noa Katz"));
	}

	@Test
	public void inviteSuggestedEmailAndFacebook() {
		FriendsActivity f = friends();
		f.findViewById(R.id.warp_add).performClick();
		final InvaiteFriendsActivity inv = host.waitFor(InvaiteFriendsActivity.class);
		final ListView list = inv.findViewById(R.id.list);
		host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1); // noa, not followed yet
		final TextView email = inv.findViewById(R.id.email_ed);

		inv.findViewById(R.id.warp_btn2).performClick();
		// An address with no domain is rejected with a dialog whose message contains "not valid".
		email.setText("not-an-address");
		inv.findViewById(R.id.send_btn).performClick();
		host.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not valid"));

		// An address with no player gets an invitation.
		email.setText("new.friend@example.org");
		inv.findViewById(R.id.send_btn).performClick();
		// After an invitation is sent, warp_message is shown, and send_another_tv clears the field
		// for the next address.
		host.waitFor(() -> inv.findViewById(R.id.warp_message).isShown());
		inv.findViewById(R.id.send_another_tv).performClick();
		assertEquals("", email.getText().toString());
		email.setText("new.friend@example.online"); // a domain ending of more than four letters
		inv.findViewById(R.id.send_btn).performClick();
		host.waitFor(() -> inv.findViewById(R.id.warp_message).isShown());
		inv.findViewById(R.id.send_another_tv).performClick();

		// A player's address shows that player among the suggested; follow her from there.
		email.setText("noa@example.com");
		inv.findViewById(R.id.send_btn).performClick();
		host.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 1);
		// A lost session refuses the follow: the loader closes and the row can be followed again.
		server.reset();
		row(list, 0).findViewById(R.id.follow_icon).performClick();
		host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		row(list, 0).performClick(); // the row's own follow, refused the same way
		host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A fresh sign-in stores a valid token, and following then removes the row from the
		// suggestions.
		signIn("dana@example.com", "dana1234");
		row(list, 0).findViewById(R.id.follow_icon).performClick();
		host.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(post("getFollowersList", "accessToken", token(), "userID", "102").contains("Dana Levi"));

		// The Facebook tab signs in through the stand-in and asks the server for those friends (none).
		inv.findViewById(R.id.warp_btn3).performClick();
		// The wait ends once the invite screen is in front again and App.isFB has gone false.
		host.waitFor(() -> inv == host.front() && !App.isFB);
		host.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void nanamojiSentThenSeenAndMarkedRead() {
		FriendsActivity f = friends();
		waitRows(f, 1);
		row(f, 0).findViewById(R.id.chat_img).performClick(); // omer follows dana back: chat is on
		final EmojyActivity picker = host.waitFor(EmojyActivity.class);
		((android.widget.GridView) picker.findViewById(com.selrelix.library.R.id.gridview)).performItemClick(null, 2, 2);
		assertEquals("Send", text(picker, R.id.send_btn));
		picker.findViewById(R.id.send_btn).performClick();
		host.waitFor(() -> { pass(600); return picker.isFinishing(); });

		// Omer opens the app: the badge on the friends screen, then the received nanamoji.
		signIn("omer@example.com", "omer1234");
		assertEquals("1", App.sharedPreferences.getString("userCountNanaMoji", ""));
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.friends_page_button).performClick();
		FriendsActivity of = host.waitFor(FriendsActivity.class);
		assertTrue(of.findViewById(R.id.new_notification_img).isShown());
		of.findViewById(R.id.warp_emoji).performClick();
		final EmojyActivity seen = host.waitFor(EmojyActivity.class);
		host.waitFor(() -> { pass(600); return text(seen, R.id.text_tv).startsWith("Dana Levi"); });
		assertTrue(seen.findViewById(R.id.moji_iv).getBackground() != null);
		host.waitFor(() -> post("getNanaMojiList", "accessToken", token()).equals("[]"));
		// Marking the nanamoji read also resets the stored count to "0".
		assertEquals("0", App.sharedPreferences.getString("userCountNanaMoji", ""));
		seen.findViewById(R.id.cancel_btn).performClick();
		host.waitFor(() -> { pass(600); return host.front() == of; });
		assertFalse(of.findViewById(R.id.new_notification_img).isShown());
	}

	/** Noa robs dana (her shield holds), sends her a nanamoji and a coupon as a gift; a new player follows her. */
	static void noaActsOnDana() {
		String noa = tokenOf(post("signIn", "userEmail", "noa@example.com", "userPassword", "noa12345"));
		post("setNewAttack", "accessToken", noa, "userID", "100");
		post("setNewNanaMojiSending", "accessToken", noa, "nanaMojiTypeID", "4", "receiverUserID", "100");
		// Gson parses the untyped list into maps, and each item named "Free fries" near Host's
		// fixed location is caught by the sender.
		for (Object n : new Gson().fromJson(post("getNanasAroundMe", "accessToken", noa, "lat", "" + Host.LAT, "lng", "" + Host.LNG), List.class))
			if (((Map<?, ?>) n).get("Name").equals("Free fries"))
				post("setNanaCatch", "accessToken", noa, "nanaID", (String) ((Map<?, ?>) n).get("ID"));
		// The first coupon the sender holds for company 1 is taken; an empty list would throw
		// IndexOutOfBoundsException.
		Map<?, ?> coupon = (Map<?, ?>) new Gson().fromJson(post("getMyNanasListByCompany", "accessToken", noa, "companyID", "1"), List.class).get(0);
		post("setSendNanaAsaGift", "accessToken", noa, "couponID", (String) coupon.get("ID"), "userID", "100");
		// A newly signed-up account follows user 100, adding a fourth notification.
		post("setFollowUser", "accessToken", tokenOf(post("signUp", "userFullName", "New Fan", "userEmail", "fan@example.com", "userPassword", "fan")), "userID", "100");
	}

	@Test
	public void notificationsListClearsBadgeAndRowOpensNanamojiForItsSender() {
		noaActsOnDana();
		signIn("dana@example.com", "dana1234");
		// The attack, nanamoji, gift and follow make the count "4" that sign-in stores.
		assertEquals("4", App.sharedPreferences.getString("userCountNotifications", ""));
		start();
		CameraActivity camera = host.waitFor(CameraActivity.class);
		assertTrue(camera.findViewById(R.id.new_notification_img).isShown());
		camera.findViewById(R.id.notifications_page_button).performClick();
		final NotificationsActivity n = host.waitFor(NotificationsActivity.class);
		final ListView list = ((PullToRefreshListView) n.findViewById(R.id.list_pull_noti)).getRefreshableView();
		host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Rows come newest first: follow, gift, nanamoji, then the attack.
		assertEquals("New Fan is following you", ((TextView) row(list, 0).findViewById(R.id.text)).getText().toString());
		assertTrue(((TextView) row(list, 1).findViewById(R.id.text)).getText().toString().startsWith("Noa Katz sent you a gift"));
		assertEquals("Noa Katz sent you a nanamoji", ((TextView) row(list, 2).findViewById(R.id.text)).getText().toString());
		assertTrue(((TextView) row(list, 3).findViewById(R.id.text)).getText().toString().contains("shield protected you"));
		assertTrue(row(list, 2).findViewById(R.id.connect_icon).isShown());
		// Opening the list resets the stored count and hides the badge.
		assertEquals("0", App.sharedPreferences.getString("userCountNotifications", ""));
		assertFalse(n.findViewById(R.id.new_notification_img).isShown());
		assertTrue(n.findViewById(R.id.notifications_page_button).getBackground() != null);

		// Clicking the nanamoji row opens the picker addressed to its sender.
		row(list, 2).performClick();
		EmojyActivity picker = host.waitFor(EmojyActivity.class);
		assertEquals("Choose a nanamoji for Noa Katz", text(picker, R.id.text_tv));
	}

	@Test
	public void notificationsComePageByPageWithoutRepeats() {
		signIn("dana@example.com", "dana1234");
		// 30 follow notifications arrive in pages of 25; scrolling to row 24 adds the last 5.
		for (int i = 0; i < 30; i++)
			post("setFollowUser", "accessToken", tokenOf(post("signUp", "userFullName", "Fan " + i, "userEmail",
					"fan" + i + "@example.com", "userPassword", "fan")), "userID", "100");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.notifications_page_button).performClick();
		final ListView list = ((PullToRefreshListView) host.waitFor(NotificationsActivity.class)
				.findViewById(R.id.list_pull_noti)).getRefreshableView();
		host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 25);
		row(list, 24);
		host.waitFor(() -> list.getAdapter().getCount() == 30);
		// Scrolling to the end and settling must neither load another page nor repeat rows, so the
		// count stays 30.
		row(list, 29);
		host.settle();
		assertEquals(30, list.getAdapter().getCount());
	}

	/** The first view of the given class under v. */
	static <V extends View> V find(View v, Class<V> type) {
		// The search is depth-first and pre-order, so v itself wins if it matches. It returns null
		// when no view of the type exists.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void chatShowsTypedTextAndEmptiesTheField() {
		final ChatActivity chat = host.launch(ChatActivity.class, new Intent());
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
		// The chat opens with rows already in it, so the typed message is expected at index
		// samples.
		final int samples = list.getAdapter().getCount();
		((TextView) chat.findViewById(R.id.chat_ed)).setText("Hi there");
		// This view's click sends the typed text.
		chat.findViewById(R.id.bact_to_camera_iv).performClick();
		assertEquals("Hi there", ((ChatItem) list.getAdapter().getItem(samples)).getText());
		assertEquals("", text(chat, R.id.chat_ed));
	}

	@Test
	public void conversationsOpenWithTheirList() {
		final ConversationsActivity c = host.launch(ConversationsActivity.class, new Intent());
		((TextView) c.findViewById(R.id.search_ed)).setText("a");
		final ListView list = ((PullToRefreshListView) c.findViewById(R.id.list)).getRefreshableView();
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Two requests of one screen in flight (as the friends screen starts): both answer on the main thread. */
	@Test
	public void secondRequestInFlightStillAnswersOnMainThread() {
		FriendsActivity f = friends();
		final AtomicReference<Boolean> first = new AtomicReference<>(), second = new AtomicReference<>();
		// Each callback records whether it ran on the main looper. The casts fix the result type
		// OnComplete expects from each request.
		WebExecutor a = new WebExecutor(f, new web.GetUserDetails(), (OnComplete<Boolean>) r -> first.set(Looper.myLooper() == Looper.getMainLooper()));
		WebExecutor b = new WebExecutor(f, new web.GetFollowersList("", "100", 1), (OnComplete<String>) r -> second.set(Looper.myLooper() == Looper.getMainLooper()));
		a.execute();
		// b is only executed after a has answered, and both answers must report the main thread.
		host.waitFor(() -> first.get() != null);
		b.execute();
		host.waitFor(() -> second.get() != null);
		assertTrue(first.get());
		assertTrue(second.get());
	}
}
