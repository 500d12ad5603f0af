/*
 * Callback interface for position, scale and touch events, each passed as floats.
 */
package com.gallalix.model;

public interface GestureImageViewListener {

    public void onPosition(float x, float y);

    public void onScale(float scale);

    public void onTouch(float x, float y);
}
