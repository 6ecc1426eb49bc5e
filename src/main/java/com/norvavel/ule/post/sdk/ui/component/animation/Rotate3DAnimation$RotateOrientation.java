package com.norvavel.ule.post.sdk.ui.component.animation;

/**
 * Picks which Camera axis applyTransformation rotates around.
 */
public enum Rotate3DAnimation$RotateOrientation{
		RotateX,//绕x轴
		RotateY,//绕y 轴
		RotaetZ //绕z轴
	}
