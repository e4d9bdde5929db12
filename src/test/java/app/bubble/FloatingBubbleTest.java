/*
 * Robolectric tests that start the FloatingWidgetNote service and drive its head with dispatched
 * touch events. The overlay permission is granted before each test unless the test denies it.
 * Windows are read from the shadow window manager's list, which the tests index in BubbleService's
 * add order: panel, close target, head. Each touch idles the main looper so that posted work runs
 * before the assertions. Each test destroys its service, so no windows remain afterwards.
 */
package app.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.callavio.note.premium.main.FloatingWidgetNote;
import com.callavio.note.premium.main.MainActivity;
import com.callavio.note.premium.main.MainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is where the tests read the service's overlay windows.
     */
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    @Before
    public void grant() {
        // Runs before each test, so a test that denies the permission cannot leak into the next
        // one.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> views() {
        // Windows currently added; destroying the service empties it.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The head is the one overlay ImageView shown from the start. */
    private View head() {
        // The panel is a FrameLayout and the close target stays hidden until a drag, so call this
        // before any drag.
        for (View v : views())
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) return v;
        throw new AssertionError("no head");
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static void touch(View v, int action, float x, float y) {
        // The head's listener uses only the change from the DOWN coordinates, so x and y act as
        // finger offsets. Down time, event time and meta state are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private ServiceController<FloatingWidgetNote> start() {
        // create runs onCreate, which either adds the windows or stops at once. startCommand
        // delivers flags 0 and start id 1.
        ServiceController<FloatingWidgetNote> c = Robolectric.buildService(FloatingWidgetNote.class).create().startCommand(0, 1);
        idle();
        return c;
    }

    @Test
    public void tapShowsNotesTextAndChecklist() {
        // Three notes: one stored with the first flag true, which the list is expected to leave
        // out, and one with the checklist items milk and eggs.
        MainScreenTest.store(Realm.getDefaultInstance(), 1, "title 1", "plain body", 100, false, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 3, "title 3", "thrown away", 300, true, false);
        MainScreenTest.store(Realm.getDefaultInstance(), 2, "title 2", "", 200, false, false, "milk", "eggs");

        ServiceController<FloatingWidgetNote> c = start();
        assertTrue(BubbleService.isRunning());
        // Panel, close target and head.
        assertEquals(3, views().size());
        View head = head();
        // Index 0 is the panel, the first window added.
        View bubble = views().get(0);
        assertEquals(View.GONE, bubble.getVisibility());

        // Down and up at one point never pass the slop, so this is a tap, which shows the panel.
        touch(head, MotionEvent.ACTION_DOWN, 5, 5);
        touch(head, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        RecyclerView list = bubble.findViewById(R.id.list_notes_bubble);
        // The expected order puts title 2 (stored with 200) before title 1 (stored with 100).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("title 2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("title 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // The plain-text note opens the editor in place of the list.
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, bubble.findViewById(R.id.layout_list_bubble).getVisibility());
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.layout_edit_bubble).getVisibility());
        assertEquals("plain body", ((EditText) bubble.findViewById(R.id.et_note_bubble)).getText().toString());

        bubble.findViewById(R.id.imv_back_bubble).performClick();
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.layout_list_bubble).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.layout_edit_bubble).getVisibility());

        list.getChildAt(0).performClick();
        // Lets posted work run before the checklist layout is checked.
        idle();
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.layout_checklist_bubble).getVisibility());
        ListView items = bubble.findViewById(R.id.list_checklist_bubble);
        assertEquals(2, items.getAdapter().getCount());
        // Items keep their stored order: milk at 0, eggs at 1.
        assertEquals("eggs", ((TextView) items.getAdapter().getView(1, null, items)
                .findViewById(R.id.tv_item_checklist)).getText().toString());

        // A second tap hides the panel again.
        touch(head, MotionEvent.ACTION_DOWN, 5, 5);
        touch(head, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, bubble.getVisibility());
        c.destroy();
        // onDestroy removed all three windows and cleared the running flag.
        assertTrue(views().isEmpty());
        assertFalse(BubbleService.isRunning());
    }

    @Test
    public void dragSnapsToEdgeAndCloseTargetStops() {
        ServiceController<FloatingWidgetNote> c = start();
        View head = head();
        // Close target, the second window added.
        View close = views().get(1);
        int width = app.getResources().getDisplayMetrics().widthPixels;

        // Drag to mid-screen heading right, then release: the head slides to the right edge.
        touch(head, MotionEvent.ACTION_DOWN, 0, 0);
        // 100 px right and 150 px down passes the slop, which starts the drag and shows the close
        // target.
        touch(head, MotionEvent.ACTION_MOVE, 100, 150);
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(head, MotionEvent.ACTION_MOVE, 110, 155);
        // 0 + 110: the head follows the finger exactly.
        assertEquals(110, params(head).x);
        touch(head, MotionEvent.ACTION_UP, 110, 155);
        assertEquals(View.GONE, close.getVisibility());
        // Advances the clock one second so the snap that follows the release has finished by the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last step, (+10, +5), pointed right, so the head rests flush against the right edge.
        assertEquals(width - head.getWidth(), params(head).x);

        // Heading steeply down to the right, the head stops at the bottom edge, wholly on the screen.
        int height = app.getResources().getDisplayMetrics().heightPixels;
        touch(head, MotionEvent.ACTION_DOWN, 0, 0);
        // From (width - w, 155) the head goes to (width - w - 300, 255), then to (width - w - 290,
        // 355); the last step is (+10, +100).
        touch(head, MotionEvent.ACTION_MOVE, -300, 100);
        touch(head, MotionEvent.ACTION_MOVE, -290, 200);
        touch(head, MotionEvent.ACTION_UP, -290, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(width - head.getWidth(), params(head).x);
        assertEquals(height - head.getHeight(), params(head).y);

        // Dragged onto the close target the service stops itself.
        int dx = params(close).x - params(head).x, dy = params(close).y - params(head).y;
        touch(head, MotionEvent.ACTION_DOWN, 0, 0);
        touch(head, MotionEvent.ACTION_MOVE, dx, dy);
        touch(head, MotionEvent.ACTION_UP, dx, dy);
        // A release over the target calls stopSelf; the windows stay until destroy.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        c.destroy();
        assertTrue(views().isEmpty());
    }

    @Test
    public void mainActivityStopsBubbleAndNoPermissionStops() {
        // Denied: onCreate stops itself before adding any window or setting running.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<FloatingWidgetNote> denied = start();
        assertTrue(shadowOf(denied.get()).isStoppedBySelf());
        assertTrue(views().isEmpty());
        assertFalse(BubbleService.isRunning());
        // Destroying the denied service must work with no windows added.
        denied.destroy();

        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingWidgetNote> c = start();
        assertTrue(BubbleService.isRunning());
        // Starting the main activity is expected to stop the bubble service.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(FloatingWidgetNote.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        c.destroy();
    }
}
