/*
 * One-method contract for stepping a GestureImageView forward to a given time.
 */
package com.gallalix.model;

public interface Animation {
	
	public boolean update(GestureImageView image, long currentTime);
}
