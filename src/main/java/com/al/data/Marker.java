/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package com.al.data;

public interface Marker
{
}
