/*
 * Simulates a fling that slows down: every update turns the current velocities into a displacement
 * for the listener, scales both velocities by factor, and returns whether motion should go on.
 */
package com.gallalix.model;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    private float factor = 0.85f;
    private float threshold = 10.0f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        float seconds = deltaTime / 1000.0f;
        float moveX = velocityX * seconds;
        float moveY = velocityY * seconds;

        velocityX *= factor;
        velocityY *= factor;

        boolean stillSlopping = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        if (this.listener != null) {
            listener.onMove(moveX, moveY);
            if (!stillSlopping) {
                listener.onComplete();
            }
        }

        return stillSlopping;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
