package com.alvovan.lib.listeners;

/**
 * Told which item of a list the user picked.
 */
public interface ChoiceListener {

	/**
	 * Gets the item's text, not its position.
	 */
	void onChoiceSelected(String selectedItem);
}
