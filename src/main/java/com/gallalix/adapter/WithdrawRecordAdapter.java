/*
 * Lists withdrawal records, each row showing the bank name with the tail of the card number, the
 * time, the amount with a yuan sign and two decimals, and the status text. updata replaces the
 * list and redraws; a null list is treated as empty by getCount.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.WithdrawRecord;
import com.gallalix.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 提现记录：每行是银行和卡号后四位、时间、金额和状态。
 */
public class WithdrawRecordAdapter extends BaseAdapter {
	private List<WithdrawRecord> recordList;
	private LayoutInflater mInflater;

	public WithdrawRecordAdapter(Context context, List<WithdrawRecord> recordList) {
		this.recordList = recordList;
		mInflater = LayoutInflater.from(context);
	}

	public void updata(List<WithdrawRecord> recordList) {
		this.recordList = recordList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordList == null ? 0 : recordList.size();
	}

	@Override
	public WithdrawRecord getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_withdraw_record, null);
		}
		// Time is numeric text parsed as a long and formatted to the minute, blank when null;
		// money must parse as a double and is printed with DecimalFormat 0.00, so "100" shows as
		// ￥100.00; bank name and account are joined by a tab.
		WithdrawRecord record = recordList.get(position);
		// A null account becomes empty so the masking below and the concatenation never see null.
		String account = record.getBankAccount() == null ? "" : record.getBankAccount();
		// 只显示卡号后四位
		if (account.length() > 4) {
			// Keeps only the last four characters, so "12345678" shows as "5678"; accounts of four
			// or fewer characters are shown whole.
			account = account.substring(account.length() - 4);
		}
		((TextView) convertView.findViewById(R.id.tvBank)).setText(
				(record.getBankName() == null ? "" : record.getBankName()) + "\t" + account);
		((TextView) convertView.findViewById(R.id.tvTime)).setText(
				record.getModifyTime() == null ? "" : DateUtil.getDateToString(Long.parseLong(record.getModifyTime()), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.tvMoney)).setText(
				"￥" + new DecimalFormat("0.00").format(Double.parseDouble(record.getMoney())));
		((TextView) convertView.findViewById(R.id.tvStatus)).setText(record.getStatus());
		return convertView;
	}
}
