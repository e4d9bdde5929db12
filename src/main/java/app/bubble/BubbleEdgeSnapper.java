/*
 * Moves a released bubble to the left or right screen edge, based on the last stretch of the drag.
 * onDown starts a fresh two-slot history of touch points, and onMove and onRelease push new
 * distinct points into it. onRelease then snaps to the nearer side if only one point is known, or
 * extends the line through the last two points until it meets an edge. The motion itself is done
 * by a BubbleMover built over the same layout params object as the view, so its updates change the
 * view's own params.
 */
package app.bubble;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/*This bubble gesture listener slides the bubble to the left or right
 * edge of the screen when the bubble is released by the user.*/
public class BubbleEdgeSnapper extends BubbleGestureListener {

    private WindowManager.LayoutParams params;
    private View view;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    /**
     * touchPoints[0] is the previous point and touchPoints[1] the latest; [0] stays null until a
     * second distinct point arrives after onDown.
     */
    private Point[] touchPoints = {null, null};
    private BubbleMover mover;

    private BubbleEdgeSnapper(BubbleEdgeSnapperBuilder builder) {
        this.screenWidth = builder.screenWidth;
        this.screenHeight = builder.screenHeight;
        this.view = builder.view;
        this.windowManager = builder.windowManager;
        BubbleConfig config = builder.config;

        // Requires the view to already carry WindowManager.LayoutParams, as a view added through
        // WindowManager does, or this cast throws.
        this.params = (WindowManager.LayoutParams) this.view.getLayoutParams();
        BubbleMover.BubbleMoverBuilder moverBuilder = new BubbleMover.BubbleMoverBuilder();
        moverBuilder.setParams(this.params);
        moverBuilder.setView(this.view);
        moverBuilder.setScreenWidth(this.screenWidth);
        moverBuilder.setScreenHeight(this.screenHeight);
        moverBuilder.setWindowManager(this.windowManager);
        mover = moverBuilder.build();
    }

    /**
     * Coordinates are truncated to int; a point equal to the latest one is ignored, so the two
     * stored points stay distinct and still give a direction.
     */
    private void recordTouch(float x, float y) {
        if (touchPoints[1] != null && (touchPoints[1].x == (int) x && touchPoints[1].y == (int) y)) {
            return;
        }

        touchPoints[0] = touchPoints[1];
        touchPoints[1] = new Point((int) x, (int) y);
    }

    /*Slides from last two points to the edge*/
    private void slideToEdge() {
        int x1, y1, x2, y2;
        x1 = touchPoints[0].x;
        y1 = touchPoints[0].y;
        x2 = touchPoints[1].x;
        y2 = touchPoints[1].y;

        // A purely vertical last move has no slope, and dividing by x2 - x1 would throw
        // ArithmeticException, so the nearer side is used instead.
        if (x2 == x1) {
            snapToNearestSide();
            return;
        }

        int x3 = (x1 < x2) ? screenWidth - view.getWidth() : 0;
        // Integer line extrapolation to the chosen edge. Example with screen width 1080 and view
        // width 80: points (100, 200) then (150, 220) give x3 = 1000 and y3 = 200 + 20 * 900 / 50
        // = 560; if y3 falls off screen, BubbleMover clamps it.
        int y3 = y1 + (y2 - y1) * (x3 - x1) / (x2 - x1);
        mover.animateTo(x3, y3);
    }

    /*Snaps to nearest side of screen(right or left side)*/
    private void snapToNearestSide() {
        int x2 = touchPoints[1].x;
        // Picks the side from the latest touch x rather than from the view's position, and keeps
        // that touch's y.
        if (x2 < screenWidth / 2) {
            mover.animateTo(0, touchPoints[1].y);
        } else {
            mover.animateTo(screenWidth - view.getWidth(), touchPoints[1].y);
        }
    }

    @Override
    public void onRelease(float x, float y) {
        recordTouch(x, y);
        Log.d(BubbleEdgeSnapper.class.getSimpleName(), touchPoints.toString());
        // Only the down point is known, as after a tap with no movement, so there is no direction
        // to extend.
        if(touchPoints[0] == null){
            snapToNearestSide();
        }
        else {
            slideToEdge();
        }
    }

    @Override
    public void onMove(float x, float y) {
        super.onMove(x, y);
        recordTouch(x, y);
    }

    @Override
    public void onDown(float x, float y) {
        super.onDown(x, y);
        // Clears the previous gesture's history so slideToEdge never uses a point from an earlier
        // drag.
        touchPoints[0] = null;
        touchPoints[1] = new Point((int) x, (int) y);
    }

    public static final class BubbleEdgeSnapperBuilder {
        private View view;
        private WindowManager windowManager;
        private int screenWidth;
        private int screenHeight;
        private BubbleConfig config;

        public BubbleEdgeSnapperBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public BubbleEdgeSnapper build() {
            return new BubbleEdgeSnapper(this);
        }

        public BubbleEdgeSnapperBuilder setConfig(BubbleConfig config) {
            this.config = config;
            return this;
        }

        public BubbleEdgeSnapperBuilder setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public BubbleEdgeSnapperBuilder setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public BubbleEdgeSnapperBuilder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }
}
