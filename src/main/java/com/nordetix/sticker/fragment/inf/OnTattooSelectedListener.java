/*
 * Callback contract: one method receives a selected path plus a transparency-only flag, and the
 * other signals hiding the list.
 */
package com.nordetix.sticker.fragment.inf;

public interface OnTattooSelectedListener {
	public void onTattooSelected(String selectedTattooPath, boolean onlyTransparencyChange);
	
	public void onHideTattooListSelected();
}
