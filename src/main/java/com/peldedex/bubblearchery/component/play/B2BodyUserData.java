/*
 * Tag stored as Box2D body user data: which kind of body it is, and whether an arrow has touched
 * it.
 */
package com.peldedex.bubblearchery.component.play;

public class B2BodyUserData {
	
	public static final int BODY_TYPE_ARROW = 0;
	public static final int BODY_TYPE_BUBBLE = 1;
	public static final int BODY_TYPE_PIPE = 2;
	
	private int bodyType;
	public boolean isHittedByArrow = false;
	
	public B2BodyUserData(int bodyType) {
		this.bodyType = bodyType;
	}
	
	public int getBodyType() {
		return bodyType;
	}

}
