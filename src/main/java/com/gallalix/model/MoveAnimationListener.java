/*
 * Single callback that receives the distance moved along each axis.
 */
package com.gallalix.model;

public interface MoveAnimationListener {
    void onMove(float distanceX, float distanceY);
}
