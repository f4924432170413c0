/*
 * Exposes three fixed int values as static final fields, assigned once when the class initializes.
 */
package com.garneria.lib.core;

public final class ResourceIds {
	
	public static final int firstResourceId;
	public static final int secondResourceId;
	public static final int thirdResourceId;

	static {
		// Assigning these here rather than at declaration keeps them out of compile-time constant
		// inlining in callers.
		firstResourceId = 2131558403;
		secondResourceId = 2131558410;
		thirdResourceId = 2131558412;
	}
}
