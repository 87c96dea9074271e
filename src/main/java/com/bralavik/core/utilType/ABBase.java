/*
 * Gives helper classes tagged logging through Utils, each line prefixed with "tag: ". Only debug
 * messages can be switched off by overriding isLoggingEnabled; warnings and errors are always
 * written.
 */
package com.bralavik.core.utilType;

import com.bralavik.core.utils.Utils;

/**
 * Base of the core's helper classes: logging under the class's own tag.
 */
public abstract class ABBase {

	protected abstract String getLogTag();

	protected boolean isLoggingEnabled() {
		return true;
	}

	protected void logMsg(String message) {
		if (isLoggingEnabled()) {
			Utils.logMsg(getLogTag() + ": " + message);
		}
	}

	protected void logWarning(String message) {
		Utils.logWarning(getLogTag() + ": " + message);
	}

	protected void logError(String message) {
		Utils.logError(getLogTag() + ": " + message);
	}
}
