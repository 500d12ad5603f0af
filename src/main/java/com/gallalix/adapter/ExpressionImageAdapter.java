/*
 * Grid adapter for one page of the emoji panel. Each cell shows the drawable resource id carried
 * by its Expression. Inflated cells are reused, but the ImageView is looked up again on each bind.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallalix.R;
import com.gallalix.model.Expression;

import java.util.List;

/**
 * 表情面板的一页：每格是一个表情的图片；drableId 小于 0 的一格是删除键。
 */
public class ExpressionImageAdapter extends BaseAdapter {
	private List<Expression> expressionList;
	private LayoutInflater mInflater;

	public ExpressionImageAdapter(Context context, List<Expression> expressionList) {
		this.expressionList = expressionList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The constructor keeps the list as given, so a null list fails here.
		return expressionList.size();
	}

	@Override
	public Expression getItem(int position) {
		return expressionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expression, null);
		}
		ImageView ivExpression = (ImageView) convertView.findViewById(R.id.ivExpression);
		Expression expression = expressionList.get(position);
		// Any negative id is drawn with the platform delete icon. Zero and above go to
		// setImageResource unchanged.
		if (expression.getDrableId() < 0) {
			ivExpression.setImageResource(android.R.drawable.ic_input_delete);
		} else {
			ivExpression.setImageResource(expression.getDrableId());
		}
		return convertView;
	}
}
