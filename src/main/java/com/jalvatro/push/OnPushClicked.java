/*
 * Callback that PushClickedReceiver calls with the item carried by a click broadcast.
 */
package com.jalvatro.push;

public interface OnPushClicked {
	public void onClicked(DoPushLoaf push);
}
