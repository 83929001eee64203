package com.teltarix.firetv.common;

/**
 * 
 * Enum to define the content changes
 *
 */
public enum ContentChangeEvent {
	/**
	 * Each constant names one kind of content change; no payload is attached.
	 */
	FAVORTIES_ADDED,
	FAVROTIES_REMOVED
}
