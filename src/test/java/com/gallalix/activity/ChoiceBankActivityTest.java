/*
 * Checks that ChoiceBankActivity lists banks under header rows, a common-banks section and then
 * pinyin initials, and that tapping a bank returns it as the activity result with code 222 and the
 * name in selected_bank.
 */
package com.gallalix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallalix.R;
import com.gallalix.model.Bank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChoiceBankActivityTest {

	@Test
	public void banksSitUnderTheirPinyinInitialAndAPickIsReturned() {
		ChoiceBankActivity activity = Robolectric.buildActivity(ChoiceBankActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<String> headers = new ArrayList<String>();
		Map<String, String> letterOf = new HashMap<String, String>();
		int pingAn = -1;
		// Rows of type 0 are headers. Every other row takes the latest header seen, and rows whose
		// sort letter is "*" are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Bank bank = (Bank) adapter.getItem(i);
			if (bank.getType() == 0) {
				headers.add(bank.getSortLetters());
			} else if (!"*".equals(bank.getSortLetters())) {
				letterOf.put(bank.getBankName(), headers.get(headers.size() - 1));
				if ("平安银行".equals(bank.getBankName())) {
					pingAn = i;
				}
			}
		}
		assertEquals(Arrays.asList("常用银行", "C", "G", "H", "J", "P", "X", "Z"), headers);
		assertEquals("Z", letterOf.get("中国银行"));
		assertEquals("Z", letterOf.get("招商银行"));
		// The expected initial of this bank is C, not Z, even though its first character also has
		// a reading starting with Z.
		assertEquals("C", letterOf.get("重庆银行"));
		assertEquals("G", letterOf.get("广发银行"));
		assertEquals("H", letterOf.get("华夏银行"));
		assertEquals("J", letterOf.get("交通银行"));
		assertEquals("P", letterOf.get("浦发银行"));
		assertEquals("X", letterOf.get("兴业银行"));

		// A null view is enough here; the position picks the row.
		list.performItemClick(null, pingAn, pingAn);
		assertEquals(222, shadowOf(activity).getResultCode());
		assertEquals("平安银行", shadowOf(activity).getResultIntent().getStringExtra("selected_bank"));
	}
}
