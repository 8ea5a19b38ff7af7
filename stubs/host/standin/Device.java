/*
 * Drives the app under Robolectric in place of a phone. It starts the API server from
 * stubs/customers.tsv and launches MainActivity as the launcher would. Then each input line acts
 * on the dialog on top, or else on the activity, and time is let pass before the screen is printed
 * again. A failing command prints "!" and the loop goes on until quit or the end of input, after
 * which the activity is torn down and the server stopped.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.seltavia.m9official.MainActivity;
import com.seltavia.m9official.MyFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device (stubs/run-app starts it; its name keeps Surefire from running it): runs the
 * app under Robolectric with the API stand-in, prints the screen after each step and takes typed lines:
 * type <id> <text>, tap <id>, drawer <item title>, back, wait <seconds>, push <text>, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class Device {
    private int toasts;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Device.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HttpServer server = ApiServer.start(Paths.get("stubs/customers.tsv"));
        // Started as Android's launcher starts an app
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Activity activity = controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        pass(1);
        print(activity);
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ", 3);
            String argument = line.trim().contains(" ") ? line.trim().split(" ", 2)[1] : "";
            try {
                if (words[0].equals("type")) {
                    ((TextView) find(activity, words[1])).setText(words.length > 2 ? words[2] : "");
                } else if (words[0].equals("tap")) {
                    find(activity, words[1]).performClick();
                } else if (words[0].equals("drawer")) {
                    drawer(argument);
                } else if (words[0].equals("back") && showing() != null) {
                    showing().onBackPressed();
                } else if (words[0].equals("back")) {
                    activity.onBackPressed();
                } else if (words[0].equals("wait")) {
                    pass(Double.parseDouble(argument));
                } else if (words[0].equals("push")) {
                    Bundle data = new Bundle();
                    data.putString("key", argument);
                    // Unlike a real delivery, a fresh service is created for every push, and the
                    // message carries only the data entry "key", with no notification part.
                    Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                            .onMessageReceived(new RemoteMessage(data));
                } else {
                    System.out.println("? type <id> <text> | tap <id> | drawer <item> | back | wait <s> | push <text> | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            pass(1);
            print(activity);
        }
        controller.pause().stop().destroy();
        server.stop(0);
    }

    // A swipe opens the drawer (not while it is locked) and a touch picks the item
    private void drawer(String title) {
        if (MainActivity.drawer.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            System.out.println("! the drawer is locked");
            return;
        }
        MainActivity.drawer.openDrawer(GravityCompat.START);
        for (int i = 0; i < MainActivity.navigationView.getMenu().size(); i++) {
            MenuItem item = MainActivity.navigationView.getMenu().getItem(i);
            if (item.getTitle().toString().equalsIgnoreCase(title)) {
                MainActivity.navigationView.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        System.out.println("! no drawer item " + title);
    }

    // Lets the seconds pass: the network in real time, the main looper's clock alike
    private static void pass(double seconds) throws InterruptedException {
        // Unlike a device, time moves in 100 ms steps, each a real sleep plus the same idle of the
        // main looper, and the step count rounds up: wait 0.25 runs three steps, so 300 ms pass.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // A view on top: in the open dialog, else in the activity
    private static View find(Activity activity, String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View view = showing() != null ? showing().findViewById(resId) : activity.findViewById(resId);
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("no view " + id + " on the screen");
        }
        return view;
    }

    private void print(Activity activity) {
        System.out.println("---- screen");
        if (showing() != null) {
            System.out.println("dialog:");
            print(showing().getWindow().getDecorView(), activity);
            System.out.println("behind the dialog:");
        }
        print(activity.getWindow().getDecorView(), activity);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.print("> ");
        System.out.flush();
    }

    // Each shown view with an id of the app, or with text: its id, its text, whether it can be used
    private static void print(View view, Activity activity) {
        if (!view.isShown()) {
            return;
        }
        boolean ours = view.getId() > 0 && activity.getResources().getResourcePackageName(view.getId()).equals(activity.getPackageName());
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && text == null) {
            text = String.format("image #%06X", ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF);
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            text = "page " + (((ViewPager) view).getCurrentItem() + 1) + " of " + ((ViewPager) view).getAdapter().getCount();
        }
        if ((ours || (text != null && text.length() > 0)) && (!(view instanceof ViewGroup) || view instanceof ViewPager)) {
            System.out.println((ours ? activity.getResources().getResourceEntryName(view.getId()) : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (view.isEnabled() ? "" : " (disabled)")
                    + (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " (checked)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
