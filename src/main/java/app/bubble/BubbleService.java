/*
 * Draws three overlay windows from a BubbleConfig read once in onCreate: a full-screen panel
 * holding the config's view, a close target and a round head, all removed again in onDestroy. The
 * head's touch listener turns finger movement into window positions. A touch that stays within the
 * touch slop toggles the panel. A drag moves the head and shows the close target if the config is
 * closable. On release the service stops if the head is over the target; otherwise the position
 * goes to BubbleEdgeSnapper. The static running flag is true only between a permitted onCreate and
 * onDestroy.
 */
package app.bubble;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bubble head over other apps, a close target while the head is dragged, and the config's
 * view, which a tap on the head shows and hides. Subclasses give the look through getConfig.
 */
public class BubbleService extends Service {

    /**
     * Static, so isRunning answers without a service instance.
     */
    private static boolean running;

    private WindowManager windowManager;
    /**
     * Every window added by addToWindow, in add order (panel, close target, head). onDestroy
     * removes exactly these.
     */
    private List<View> views = new ArrayList<>();
    private FrameLayout bubbleView;
    private ImageView closeView;
    private ImageView headView;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Called once in onCreate, so the view, sizes and colours it returns stay fixed for the
     * service's life.
     */
    protected BubbleConfig getConfig() {
        return BubbleConfig.defaults(this);
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the overlay permission no window can be added, so the service ends at once.
        if (OverlayPermission.needsOverlayPermission(this)) {
            stopSelf();
            return;
        }
        // Set only after the permission check, so a denied start never reports running.
        running = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final BubbleConfig config = getConfig();
        // Config sizes are in dp. For example, 56 dp at density 3 gives 168 px, used for both the
        // head and the close target.
        int width = dp(config.getWidth());
        int height = dp(config.getHeight());

        // Windows added later lie above earlier ones, so the head goes last and stays on top.
        bubbleView = new FrameLayout(this);
        // With no config view, the panel window is still added and toggled, but stays empty.
        if (config.getView() != null) {
            int margin = dp(config.getMargin());
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, config.getGravity());
            viewParams.setMargins(margin, margin, margin, margin);
            // The colour is painted on the config's view inside the margin, so the margin around
            // it is not painted.
            config.getView().setBackgroundColor(config.getBackgroundColor());
            bubbleView.addView(config.getView(), viewParams);
        }
        // Hidden until the first tap on the head.
        bubbleView.setVisibility(View.GONE);
        addToWindow(bubbleView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0);

        // The close target has the head's size and sits at the bottom centre of the screen.
        closeView = new ImageView(this);
        closeView.setImageDrawable(config.getCloseIcon());
        closeView.setVisibility(View.GONE);
        // On a 1080 x 1920 screen with a 168 px head, x = (1080 - 168) / 2 = 456 and y = 1920 -
        // 336 = 1584, one head height above the bottom edge.
        addToWindow(closeView, width, height, (metrics.widthPixels - width) / 2, metrics.heightPixels - 2 * height);

        headView = new ImageView(this);
        headView.setImageDrawable(config.getIcon());
        int padding = dp(config.getPadding());
        headView.setPadding(padding, padding, padding, padding);
        headView.setAlpha(config.getAlpha());
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(config.getIconColor());
        headView.setBackground(background);
        // The head starts at the top left corner, window position (0, 0).
        addToWindow(headView, width, height, 0, 0);

        // The snapper gets the screen size in pixels, the head view and the window manager, and is
        // fed the head's window positions by the listener below.
        final BubbleEdgeSnapper snapper = new BubbleEdgeSnapper.BubbleEdgeSnapperBuilder()
                .setView(headView)
                .setWindowManager(windowManager)
                .setScreenWidth(metrics.widthPixels)
                .setScreenHeight(metrics.heightPixels)
                .setConfig(config)
                .build();
        // Slop in pixels for this display.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // The listener gets the head's window position. A touch that never moves past the touch
        // slop is a tap.
        headView.setOnTouchListener(new View.OnTouchListener() {
            // Finger position at ACTION_DOWN in raw screen coordinates; each move is measured from
            // here.
            private float downX, downY;
            // Head's window position at ACTION_DOWN; each move's offset is added to it.
            private int startX, startY;
            // Latched once the slop is passed, so later small moves still move the head and the
            // release is not taken as a tap.
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) headView.getLayoutParams();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragged = false;
                        snapper.onDown(params.x, params.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at raw (0, 0) with the head at (0, 0), then a move to
                        // (100, 150), gives dx 100 and dy 150. That is past the slop, so the head
                        // goes to (100, 150).
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        // The slop test applies only before a drag starts, and both offsets must
                        // stay under it.
                        if (!dragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            break;
                        }
                        // The close target appears once, on the move that starts the drag.
                        if (!dragged && config.isClosable()) {
                            closeView.setVisibility(View.VISIBLE);
                        }
                        dragged = true;
                        params.x = startX + dx;
                        params.y = startY + dy;
                        windowManager.updateViewLayout(headView, params);
                        snapper.onMove(params.x, params.y);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            bubbleView.setVisibility(bubbleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        } else if (config.isClosable() && isOverCloseTarget(params)) {
                            stopSelf();
                        } else {
                            closeView.setVisibility(View.GONE);
                            snapper.onRelease(params.x, params.y);
                        }
                        break;
                }
                // Consuming ACTION_DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            }
        });
    }

    /**
     * True when the head's centre lies inside the close target.
     */
    private boolean isOverCloseTarget(WindowManager.LayoutParams params) {
        WindowManager.LayoutParams close = (WindowManager.LayoutParams) closeView.getLayoutParams();
        // Rect.contains counts the left and top edges but not the right and bottom ones.
        // Equal-sized windows at the same position therefore always count as over.
        return new Rect(close.x, close.y, close.x + close.width, close.y + close.height)
                .contains(params.x + params.width / 2, params.y + params.height / 2);
    }

    /**
     * Adds an overlay window at x, y from the top left of the screen. It takes no key focus, so
     * the app below keeps the keyboard.
     */
    private void addToWindow(View view, int width, int height, int x, int y) {
        // Apps targeting API 26 and above must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE serves
        // older releases.
        int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        windowManager.addView(view, params);
        // Recorded so onDestroy can remove it.
        views.add(view);
    }

    private int dp(int value) {
        // The cast rounds down: 10 dp at density 2.625 gives 26.25, so 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        // After a denied start the list is empty, so the unset window manager is never used here.
        for (View view : views) {
            windowManager.removeView(view);
        }
        running = false;
        super.onDestroy();
    }
}
