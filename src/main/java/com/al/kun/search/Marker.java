/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.al.kun.search;

class Marker {
	
}
