/*
 * Reuses StartingFragment's list and request, changing only the status sent to 1.
 */
package com.gallalix.fragment;

/**
 * 我的分期：已结束的分期
 */
public class OverFragment extends StartingFragment {
	private static final String TAG = OverFragment.class.getSimpleName();

	@Override
	protected String getStatus() {
		return "1";
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
