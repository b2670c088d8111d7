/*
 * Follows the first two fingers of a touch stream and, on each move while both are down, works out
 * how far the line between them has turned since the second finger landed, then calls the
 * listener. onTouchEvent must see the stream's events in order: the first down fixes the first
 * finger, the next pointer down fixes the second and the start angle, and lifting either tracked
 * finger ends the gesture.
 */
package com.brinodex.instafusion.helper;

import android.view.MotionEvent;

/**
 * Follows the line through the first two fingers and reports how far it has turned since the
 * second finger went down.
 */
public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener listener;
    private int firstId = INVALID_POINTER_ID, secondId = INVALID_POINTER_ID;
    private double startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    /** Degrees the fingers turned, counter-clockwise on the screen positive, within -180..180. */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (firstId != INVALID_POINTER_ID && secondId == INVALID_POINTER_ID) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (secondId != INVALID_POINTER_ID && event.findPointerIndex(firstId) >= 0
                        && event.findPointerIndex(secondId) >= 0) {
                    // Screen y grows downwards, so lineAngle rises as the line turns clockwise,
                    // and start minus current is positive counter-clockwise. Example: start 170
                    // and current -170 give 340, which wraps to -20, a 20-degree clockwise turn.
                    double turned = (startAngle - lineAngle(event)) % 360;
                    angle = (float) (turned > 180 ? turned - 360 : turned < -180 ? turned + 360 : turned);
                    listener.OnRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                if (id == firstId || id == secondId) {
                    // Both are cleared, and pointer downs need firstId, so a new rotation starts
                    // only after the next ACTION_DOWN.
                    firstId = secondId = INVALID_POINTER_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = secondId = INVALID_POINTER_ID;
                break;
        }
        // Always true, so the caller keeps sending the rest of the gesture.
        return true;
    }

    /** Angle in degrees of the line from the first finger to the second (y grows downwards). */
    private double lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId), second = event.findPointerIndex(secondId);
        return Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }
}
