/*
 * The start under the host stand-in: starts the portal stand-in, opens the launcher activity (the login
 * screen) in Robolectric and prints what it shows; then carries out the taps given in -Dtaps, one after
 * another ("ID=text" types, anything else taps a view or dialog button by id name or text, "ID#N" taps
 * row N of a list, "@X,Y" touches that point of the screen, "hold ID#N" long-presses row N, "wait" gives a screen's
 * own thread a moment to answer), following each screen a tap opens and printing it. Run: see README.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.wellatec.ihome.mobile.release.MyfareStartup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("portal stand-in at " + Host.portal().url);
        Activity screen = Host.open(MyfareStartup.class);
        Deque<Activity> opened = new ArrayDeque<>();
        System.out.println(Host.screen(screen));
        for (String step : System.getProperty("taps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            int eq = step.indexOf('=');
            if (eq > 0) {
                Host.type(screen, step.substring(0, eq), step.substring(eq + 1));
            } else if (step.equals("wait")) {
                // A moment for what a screen sends on its own thread (an order, a delete) to answer.
                Thread.sleep(1000);
                Host.idle();
            } else if (step.startsWith("hold ")) {
                // "hold ID#N": a long press on row N of a list.
                String[] at = step.substring(5).split("#");
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) Host.view(screen, at[0]);
                shadowOf(list).populateItems();
                int n = Integer.parseInt(at[1]);
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n), n, n);
                Host.idle();
            } else {
                Host.tap(screen, step);
            }
            Activity next = Host.next(screen);
            if (next == null && screen.isFinishing() && !opened.isEmpty()) {
                // A screen that closed (a scanner's 確定) hands its result, if asked for one, to the screen that opened it.
                Activity parent = opened.pop();
                try {
                    shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    Host.idle();
                } catch (RuntimeException notForResult) {
                    // it was not opened for a result
                }
                screen = parent;
                next = Host.next(screen);
            }
            if (next != null) {
                opened.push(screen);
            }
            screen = next != null ? next : screen;
            System.out.println("> " + step + "\n" + Host.screen(screen));
            // A screen that opens the next one by itself, with no tap, is followed too.
            while (next != null && (next = Host.next(screen)) != null) {
                opened.push(screen);
                screen = next;
                System.out.println(Host.screen(screen));
            }
        }
    }
}
