package com.teltarix.firetv.common.grid;

import java.util.Observable;

/**
 * Keeps the guide's channel column and programme grid scrolled together: each observer
 * (a VerticalSyncableScrollView) follows the vertical offset set here.
 */
public class VerticalScrollSyncronizer extends Observable {

	public void setCurrentScrollY(int scrollY) {
		setChanged();
		notifyObservers(scrollY);
	}
}
