package com.gallalix.campus;

import com.gallalix.R;

import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the campus screens. */
final class Campus {
	/** Picks Sina in the share dialog that ShareUtil shows; the sharing stand-in completes at once. */
	static void shareOnSina() {
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_sina).performClick();
	}
}
