/*
 * Animates a view shown through WindowManager from its current params position to a target
 * position, pushing each step to the WindowManager. The params object given to the builder is
 * changed in place, so it has to be the one the view was added with. The screen width and height
 * bound where the view may go.
 */
package app.bubble;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class BubbleMover {

    private WindowManager.LayoutParams params;
    private View view;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;

    private BubbleMover(BubbleMoverBuilder builder){
        this.view = builder.view;
        this.params = builder.params;
        this.windowManager = builder.windowManager;
        this.screenWidth = builder.screenWidth;
        this.screenHeight = builder.screenHeight;
    }

    public void animateTo(float targetX, float targetY) {
        // The start is read from params at call time; nothing cancels an animation already
        // running, so a second call starts another animator that also writes params.
        float startX = params.x;
        float startY = params.y;

        // Counts 0 to 5 over 100 ms; each value v places the view at start + (target - start) * v
        // / 5. From x 0 to 1000 the steps are 0, 200, 400, 600, 800 and 1000, though frames may
        // skip some values.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5).setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float x = startX + ((targetX - startX) * (Integer) animation.getAnimatedValue() / 5);
                    float y = startY + ((targetY - startY) * (Integer) animation.getAnimatedValue() / 5);
                    params.x = (int) x;
                    // Clamps x to the range 0 to screenWidth - view width so the whole view stays
                    // on screen; y is clamped the same way against the height.
                    params.x = (params.x < 0) ? 0 : params.x;
                    params.x = (params.x > screenWidth - view.getWidth()) ? screenWidth - view.getWidth() : params.x;

                    params.y = (int) y;
                    params.y = (params.y < 0) ? 0 : params.y;
                    params.y = (params.y > screenHeight - view.getHeight()) ? screenHeight - view.getHeight() : params.y;

                    windowManager.updateViewLayout(view, params);
                } catch (Exception e) {
                    Log.e(BubbleMover.class.getSimpleName(), e.getMessage());
                }
            }
        });
        valueAnimator.start();
    }

    public static final class BubbleMoverBuilder {
        private WindowManager.LayoutParams params;
        private View view;
        private WindowManager windowManager;
        private int screenWidth;
        private int screenHeight;

        public BubbleMoverBuilder setParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }

        public BubbleMoverBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public BubbleMover build() {
            return new BubbleMover(this);
        }

        public BubbleMoverBuilder setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public BubbleMoverBuilder setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public BubbleMoverBuilder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }
}
