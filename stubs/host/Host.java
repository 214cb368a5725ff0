/*
 * Stand-in for the phone: the app runs in Robolectric (the host), and this driver plays the user. It points
 * the app at the portal stand-in, opens screens with the Intent their caller sends, types into fields, taps
 * views and dialog buttons, follows the screen a tap starts, and prints what a screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.ihome.mobile.release.DrawQRCode;
import com.wellatec.ihome.mobile.release.MyfareStartup;
import com.wellatec.ihome.mobile.release.Myfare_loadpicture_2cata;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import portal.Portal;

public class Host {

    /** Starts (or reloads) the portal stand-in and points the app at it; AsyncTasks run as they are started. */
    public static Portal portal() throws Exception {
        Portal p = Portal.shared();
        MyfareStartup.location_str = p.url;
        Myfare_loadpicture_2cata.culture_str = p.url;
        Myfare_loadpicture_2cata.cimgs_str = p.url;
        DrawQRCode.chart_str = p.url;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test is a new start of the app: Picasso's process-wide instance starts anew with it.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        return p;
    }

    /** Logs in through the login screen as a user would and returns the home menu it opens. */
    public static Activity login(String account, String password) throws Exception {
        Activity a = open(MyfareStartup.class);
        type(a, "Startup_textUname", account);
        type(a, "Startup_textUpass", password);
        tap(a, "Startup_btnOK");
        return next(a);
    }

    /** Opens a screen with extras given as name, value pairs, as its caller would. */
    public static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(cls, intent);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The screen that a started last, opened with the Intent it sent; null if it started none. */
    public static Activity next(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view whose id name is name, or else the first shown view whose text is name. */
    public static View view(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) {
            id = a.getResources().getIdentifier(name, "id", "android"); // e.g. "list", a list fragment's list
        }
        View v = id == 0 ? null : a.findViewById(id);
        v = v != null ? v : byText(a.getWindow().getDecorView(), name);
        // Else a view of the dialog shown over the screen (e.g. a password dialog of the app's own).
        Dialog d = ShadowDialog.getLatestDialog();
        return v != null || id == 0 || d == null || !d.isShowing() ? v : d.findViewById(id);
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /**
     * Taps a button of the shown dialog, or a view by id name or text, or with "name#N" row N of a list; a text
     * field with no click listener is touched.
     */
    public static void tap(Activity a, String target) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                View b = ((AlertDialog) d).getButton(which);
                if (b != null && b.isShown() && ((TextView) b).getText().toString().equals(target)) {
                    b.performClick();
                    idle();
                    return;
                }
            }
        }
        int hash = target.indexOf('#');
        if (target.startsWith("@")) {
            // "@X,Y": a finger put down and lifted at that point of the screen (a drawn menu such as the butler's ring).
            View content = a.findViewById(android.R.id.content);
            String[] xy = target.substring(1).split(",");
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
                content.dispatchTouchEvent(e);
                e.recycle();
            }
        } else if (hash > 0) {
            AdapterView<?> list = (AdapterView<?>) view(a, target.substring(0, hash));
            int pos = Integer.parseInt(target.substring(hash + 1));
            if (list instanceof AbsSpinner) {
                ((AbsSpinner) list).setSelection(pos, false);
            }
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        } else {
            View v = view(a, target);
            if (v == null) {
                throw new IllegalArgumentException("no view " + target + " on " + a.getClass().getSimpleName());
            }
            if (!v.performClick() && v instanceof EditText) {
                // A field with no click listener, such as one whose touch listener opens a picker, is touched.
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        idle();
    }

    /**
     * The texts a screen shows, with the id names of their views, the address a web view shows, and the dialog
     * shown over it.
     */
    public static String screen(Activity a) {
        StringBuilder out = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        print(a, a.getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            out.append("dialog: ").append(shadowOf((AlertDialog) d).getTitle()).append(" / ")
                    .append(shadowOf((AlertDialog) d).getMessage()).append('\n');
        } else if (d != null && d.isShowing()) {
            out.append("dialog:\n");
            print(a, d.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void print(Activity a, View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? a.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append('[').append(name).append("] ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.append('[').append(name).append("] (").append(((TextView) v).getHint()).append(")\n");
        } else if (v instanceof ImageView && !name.isEmpty()) {
            out.append('[').append(name).append("] (image)\n");
        }
        if (v instanceof WebView) {
            out.append('[').append(name).append("] (web page) ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        }
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append('[').append(name).append('#').append(i).append("] ").append(adapter.getItem(i)).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(a, ((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
