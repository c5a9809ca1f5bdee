/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.alvario.cat;

public final class Manifest {

    public static final class permission {
		public static final String C2D_MESSAGE = "com.alvario.cat.permission.C2D_MESSAGE";
	}
}
