package app.bubble;

/**
 * Receives the bubble head's touches from BubbleService: one onDown, an onMove for each step of a
 * drag, and onRelease when a drag ends. x and y are the head's position on the screen. The base
 * does nothing, so subclasses override only what they need.
 */
public class BubbleGestureListener {

    public void onDown(float x, float y) {
    }

    public void onMove(float x, float y) {
    }

    public void onRelease(float x, float y) {
    }
}
