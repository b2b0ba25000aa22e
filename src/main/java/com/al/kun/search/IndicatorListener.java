/*
 * Extends the item listener with calls that set a list source and report a position.
 */
package com.al.kun.search;

public interface IndicatorListener extends ItemListener {
	void setSource(SelectableList source);
	void setPosition(int position, int time, int max, int step);
}
