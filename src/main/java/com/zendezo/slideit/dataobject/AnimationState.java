/*
 * Four animation states of a slide object, each with an integer code.
 */
package com.zendezo.slideit.dataobject;

public enum AnimationState {
	DEFAULT(0), ADD(1), REMOVE(2), SLIDEMODE(3);
	private AnimationState(int code) {
		this.code = code;
	}
	public final int code;
}
