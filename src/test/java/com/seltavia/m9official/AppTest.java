/*
 * Runs the whole app under Robolectric on a 360 by 800 dp screen, against a local HTTPS server
 * from ApiServer that answers from a temporary copy of the customers file. Each test starts the
 * activity itself through start, search or selectCustomer. The server is started before and
 * stopped after every test. Replies come from real network threads, so after every action settle
 * lets real time and main looper time pass together before views, toasts, dialogs and preferences
 * are checked.
 */
package com.seltavia.m9official;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

// The app as its launcher starts it, against the API stand-in serving a copy of stubs/customers.tsv
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AppTest {
    /**
     * A temporary copy, so setConnor can edit it mid-test without touching stubs/customers.tsv,
     * and each test starts from the same data.
     */
    private Path customers;
    private HttpServer server;
    /**
     * Null until start runs; search starts the activity itself while it is still null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        customers = Files.createTempFile("customers", ".tsv");
        Files.write(customers, Files.readAllBytes(Paths.get("stubs/customers.tsv")));
        server = ApiServer.start(customers);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void startShowsSearchWithTheDrawerLocked() {
        start();
        assertTrue(current() instanceof SearchFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void aSelectedCustomerGoesStraightHome() throws Exception {
        // commit writes synchronously, so the UID is saved before onCreate. 1 is the uid that
        // selecting contact 0123456789 stores, as the search test checks.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("UID", 1).commit();
        start();
        assertTrue(current() instanceof HomeFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void searchFindsTheCustomerAndSelectOpensHome() throws Exception {
        search("0123456789");
        assertEquals("Alice Tan", text(R.id.custName));
        assertEquals("0123456789", text(R.id.custContact));

        selectCustomer();
        // The default of -1 makes a missing UID fail the check.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("UID", -1));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void searchRefusesBadNumbersAndContactsOfSeveralCustomers() throws Exception {
        // Three rejections, each with its own toast: an empty field, 9 digits where 10 or 11 are
        // needed, and a number no customer has. After the last one, Select stays hidden.
        search("");
        assertEquals("Contact Number cannot be empty!", ShadowToast.getTextOfLatestToast());
        search("012345678");
        assertEquals("Contact Number must be between 10 to 11", ShadowToast.getTextOfLatestToast());
        search("0198765432");
        assertEquals("Not found!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.selectUserBtn).isShown());

        // The answer to a search that the user leaves is dropped
        ((EditText) activity.findViewById(R.id.cardUID)).setText("0198765432");
        activity.findViewById(R.id.searchCardBtn).performClick();
        // Nothing is asserted afterwards; the test passes as long as the reply arriving after
        // destroy raises nothing during settle.
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void searchWithTheServerDownSaysSo() throws Exception {
        // Stopped before searching, so the connection is refused. The search button is expected to
        // be enabled again afterwards.
        server.stop(0);
        search("0123456789");
        assertEquals("Server is currently down for repair. Please try again later!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.searchCardBtn).isEnabled());
    }

    @Test
    public void homeShowsTheCountsAndTheHistory() throws Exception {
        selectCustomer();
        // These counts and the total come from the info for uid 1, built by ApiServer from the
        // customers file.
        assertEquals("2", text(R.id.custConnor));
        assertEquals("3", text(R.id.custCarlsbergCold));
        assertEquals("5", text(R.id.cust1664));
        assertEquals("120", text(R.id.lifetimeTotal));

        activity.findViewById(R.id.historyBtn).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> rows = new ArrayList<>();
        // Every TextView in the bound rows is collected, so 20 counts text views, not
        // transactions.
        textViews(dialog.findViewById(R.id.transactionRecyclerView), rows);
        assertEquals(20, rows.size());
        List<String> texts = new ArrayList<>();
        for (TextView row : rows) {
            texts.add(row.getText().toString());
        }
        assertTrue(texts.containsAll(List.of("2020-03-01", "10:15:30", "Carlsberg Cold", "Quantity : 4",
                "Connor (Expired)", "1664", "Quantity : 5")));
        int purchase = ContextCompat.getColor(activity, R.color.purchase);
        int withdraw = ContextCompat.getColor(activity, R.color.withdraw);
        // indexOf takes the first view with that text, so each text checked for color must be
        // unique in the list.
        assertEquals(purchase, rows.get(texts.indexOf("Quantity : 5")).getCurrentTextColor());
        assertEquals(withdraw, rows.get(texts.indexOf("Quantity : 3")).getCurrentTextColor());
        assertEquals(withdraw, rows.get(texts.indexOf("Connor (Expired)")).getCurrentTextColor());
    }

    @Test
    public void theSlideShowLoadsEachPromotionFromStorage() throws Exception {
        selectCustomer();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        // 3 is the page count, which ApiServer reports as the number of files in
        // stubs/storage/promotion.
        assertEquals(3, viewPager.getAdapter().getCount());
        // This is true only if Glide used GeneratedAppGlideModuleImpl's factory.
        assertTrue(Glide.with(activity) instanceof GlideRequests);
        settle();
        // The first page, promotion1.jpeg, is red (ImageAdapter adds each page at index 0)
        ImageView page = (ImageView) viewPager.getChildAt(viewPager.getChildCount() - 1);
        int pixel = ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
        // Thresholds are used instead of one exact color, since a decoded JPEG pixel need not be
        // pure red.
        assertTrue(Color.red(pixel) > 0xB0 && Color.green(pixel) < 0x50 && Color.blue(pixel) < 0x50);

        int shown = viewPager.getCurrentItem();
        // Only the looper moves here, by 5 s, and exactly one automatic page change must happen in
        // that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, viewPager.getCurrentItem());
    }

    @Test
    public void refreshLoadsAgainAtMostOnceIn30Seconds() throws Exception {
        selectCustomer();
        // setConnor edits the file in place, and ApiServer rereads it on every request, so the
        // first refresh shows 9.
        setConnor("2", "9");
        activity.findViewById(R.id.refreshBtn).performClick();
        settle();
        assertEquals("9", text(R.id.custConnor));

        // The second click comes about 1.5 s of looper time after the first, inside the 30 s
        // window. The view therefore keeps 9, though the file now says 11.
        setConnor("9", "11");
        activity.findViewById(R.id.refreshBtn).performClick();
        settle();
        assertEquals("Please wait for 30 seconds to avoid congestion.", ShadowToast.getTextOfLatestToast());
        assertEquals("9", text(R.id.custConnor));
    }

    @Test
    public void profileShowsTheCustomerAndBackGoesHome() throws Exception {
        selectCustomer();
        // performIdentifierAction delivers the item to onNavigationItemSelected as a tap would,
        // with the drawer closed.
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        settle();
        assertEquals("04A1B2C3", text(R.id.userCardUID));
        assertEquals("Alice Tan", text(R.id.userName));
        assertEquals("0123456789", text(R.id.userContact));
        assertEquals("1990-05-14", text(R.id.userBirthday));

        activity.onBackPressed();
        settle();
        assertTrue(current() instanceof HomeFragment);
        assertTrue(MainActivity.navigationView.getMenu().getItem(0).isChecked());
    }

    @Test
    public void anUnknownCustomerGetsErrorsOnHomeAndProfile() throws Exception {
        // 99 matches no customer row, so ApiServer answers 404 to both info and profile.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("UID", 99).commit();
        start();
        settle();
        assertEquals("Error occurred. Please try again later.", ShadowToast.getTextOfLatestToast());

        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        settle();
        assertEquals("Error", text(R.id.userCardUID));
        assertEquals("Error", text(R.id.userName));
        assertEquals("Error", text(R.id.userContact));
        assertEquals("Error", text(R.id.userBirthday));

        // Answers to screens the user leaves before they arrive are dropped
        activity.onBackPressed();
        // Each executePendingTransactions applies the replace at once, so Home, Profile and Home
        // again all send their requests before settle lets any reply in.
        activity.getSupportFragmentManager().executePendingTransactions();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void homeAndProfileWithoutACustomerGoBackToSearch() throws Exception {
        // No UID is saved, so both Home and Profile are expected to return to Search.
        start();
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle();
        assertTrue(current() instanceof SearchFragment);
        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        settle();
        assertTrue(current() instanceof SearchFragment);
    }

    private void start() {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void search(String contact) throws Exception {
        if (activity == null) {
            start();
        }
        ((EditText) activity.findViewById(R.id.cardUID)).setText(contact);
        activity.findViewById(R.id.searchCardBtn).performClick();
        settle();
    }

    private void selectCustomer() throws Exception {
        search("0123456789");
        activity.findViewById(R.id.selectUserBtn).performClick();
        settle();
    }

    private void setConnor(String from, String to) throws Exception {
        // A literal replace keyed on contact, birthday and the field before the count, so from
        // must equal the current count or nothing changes.
        Files.writeString(customers, Files.readString(customers)
                .replace("0123456789\t1990-05-14\t3\t" + from + "\t", "0123456789\t1990-05-14\t3\t" + to + "\t"));
    }

    // Lets a second and a half pass, as on the device: the network in real time, the main looper alike
    private static void settle() throws InterruptedException {
        // Alternating short sleeps with looper idling lets a reply handled in one round start a
        // further request that is answered in a later round.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Fragment current() {
        // Returns null before any fragment is committed to frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void textViews(View view, List<TextView> into) {
        // Searches depth-first, so texts are collected in child order, row by row.
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
