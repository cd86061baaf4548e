/*
 * Milliseconds a progress dialog keeps showing its result before it is hidden.
 */
package com.l99.wwere.common;

public class WwereConstants {

	public static final int PROGRESS_DIALOG_KEEP = 1000;
}
