/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package org.obvilor.trump;

public final class Manifest {
	public static final class permission{
		public static final String C2D_MESSAGE = "org.obvilor.trump.permission.C2D_MESSAGE";
	}
}
