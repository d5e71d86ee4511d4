/*
 * An AppObject holding two boolean settings, includeAssets and useReleaseKeystore, with no
 * methods.
 */
package com.norteren.app.app.settings;

import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;

public class DebugBuild extends AppObject {
	private BooleanValue includeAssets;
	private BooleanValue useReleaseKeystore;
}
