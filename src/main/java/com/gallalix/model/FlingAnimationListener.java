/*
 * Callbacks for FlingAnimation.update: onMove each step, then onComplete on the step that returns
 * false.
 */
package com.gallalix.model;

public interface FlingAnimationListener {

    public void onMove(float moveX, float moveY);

    public void onComplete();

}
