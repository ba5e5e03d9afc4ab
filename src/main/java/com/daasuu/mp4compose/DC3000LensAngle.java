/*
 * Maps each lens mounting angle to a numeric id and to a fixed rotation vector in radians;
 * getAngle turns an id back into a constant, and getRollPitchYawAngleV switches on that constant
 * to pick the rotation.
 */
package com.daasuu.mp4compose;

import com.daasuu.mp4compose.utils.Vector3D;

public enum DC3000LensAngle {
    UPPER                 (0),
    FRONT_UPPER           (1),
	FRONT_UNDER		      (2),
    UNDER                 (3),
	;
	
	private final int id;
	private DC3000LensAngle(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * Linear search over values(); an id with no matching constant, such as 4, returns null.
	 */
	public static DC3000LensAngle getAngle(int id) {
		for(DC3000LensAngle v : values()) {
			if(v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Angles are in radians, e.g. FRONT_UPPER yields (0, π/2, 0) and UNDER yields (0, 0, π).
	 */
	public Vector3D getRollPitchYawAngleV() {
		DC3000LensAngle lensAngle = DC3000LensAngle.getAngle(id);
		Vector3D rotateVector;

		if (lensAngle != null) {
			switch (lensAngle) {
				case UPPER:
					rotateVector = Vector3D.Create(0f, (float) Math.PI, 0f);
					break;

				case FRONT_UPPER:
					rotateVector = Vector3D.Create(0f, (float) (Math.PI / 2.0f), 0f);
					break;

				case FRONT_UNDER:
					rotateVector = Vector3D.Create(0f, (float) (-Math.PI / 2.0f), (float) Math.PI);
					break;

				case UNDER:
					rotateVector = Vector3D.Create(0f, 0f, (float) Math.PI);
					break;

				default:
					throw new AssertionError();
			}
		} else {
			throw new AssertionError();
		}

		return rotateVector;
	}
}
