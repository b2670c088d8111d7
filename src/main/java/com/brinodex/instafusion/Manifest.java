/*
 * Holds this app's C2D_MESSAGE permission name as a constant string.
 */
package com.brinodex.instafusion;

//class for custom permission
public final class Manifest {
	
	
    public static final class permission {
    	
        public static final String C2D_MESSAGE = "com.brinodex.instafusion.permission.C2D_MESSAGE";
    }
}
