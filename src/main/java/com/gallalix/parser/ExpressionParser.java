/*
 * Builds, for each instance, a code-to-drawable table from two parallel static arrays and uses it
 * in two directions. msgConvert turns codes in text into img tags that hold a resource id, and the
 * ImageGetter turns such an id back into a sized Drawable. A typical chain is to escape spaces,
 * convert the codes, then pass the result to Html.fromHtml with getImageGetter().
 */
package com.gallalix.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.gallalix.R;
import com.gallalix.model.Expression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的表情代码（如 "[微笑]"）与表情图片 R.drawable.f000 起的对应。
 * msgConvert 把代码换成 &lt;img src="资源id"/&gt;，交给 Html.fromHtml 和按资源 id 取图的 ImageGetter 显示。
 * 表情共 34 个，表情面板每页 17 个。
 */
public class ExpressionParser {
	/**
	 * NAMES and FACES are parallel: index i pairs NAMES[i] with FACES[i], so both arrays must keep
	 * the same length and order. For example, index 0 maps "[微笑]" to f000.
	 */
	private static final String[] NAMES = { "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐", "偷笑", "可爱", "白眼", "傲慢", "饥饿",
			"困", "惊恐", "流汗", "憨笑", "大兵", "奋斗", "咒骂", "疑问", "嘘" };
	private static final int[] FACES = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
			R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009,
			R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
			R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021,
			R.drawable.f022, R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
			R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033 };
	/**
	 * Matches a bracketed run of characters above 0xFF or capital letters, such as "[微笑]" or
	 * "[OK]", but not "[ok]" or "[a1]". A match need not be a known code.
	 */
	private static final Pattern CODE = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");

	/**
	 * 表情代码到图片资源 id，按面板的顺序。
	 */
	public Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Holds the same pairs as faceMap, in the same order, as Expression objects.
	 */
	public List<Expression> expressionList = new ArrayList<Expression>();
	private Context context;
	private Html.ImageGetter imageGetter;

	public ExpressionParser(Context context) {
		this(context, null);
	}

	/**
	 * imageGetter 为 null 时，getImageGetter 给出按资源 id 取图、20dp 见方的 ImageGetter。
	 */
	public ExpressionParser(Context context, Html.ImageGetter imageGetter) {
		this.context = context;
		this.imageGetter = imageGetter;
		// The loop follows NAMES.length, so a name added without a matching FACES entry throws
		// ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < NAMES.length; i++) {
			String code = "[" + NAMES[i] + "]";
			faceMap.put(code, FACES[i]);
			expressionList.add(new Expression(FACES[i], code));
		}
	}

	/**
	 * 把文字里的表情代码换成图片标签，例如 "好[微笑]" 变为 "好&lt;img src="2130837504"/&gt;"；不认识的代码原样保留。
	 */
	public String msgConvert(String content) {
		Matcher matcher = CODE.matcher(content);
		StringBuffer sb = new StringBuffer();
		// Each match is looked up whole, brackets included. An unknown code is written back
		// unchanged, so text like "[NOTE]" survives.
		while (matcher.find()) {
			Integer faceId = faceMap.get(matcher.group());
			String replacement = faceId == null ? matcher.group() : "<img src=\"" + faceId + "\"/>";
			// quoteReplacement makes appendReplacement copy the text literally, instead of reading
			// $ or a backslash as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// appendTail copies the text after the last match; without it, everything past the final
		// code would be lost.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 空格和换行换成 HTML，使 Html.fromHtml 保留它们。
	 */
	public String replaceSpaceToCode(String str) {
		if (str != null) {
			// Run this before msgConvert: afterwards it would turn the space in "<img src" into
			// &nbsp; and break the tag.
			str = str.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return str;
	}

	public Html.ImageGetter getImageGetter() {
		// The getter is created once, on first call, and cached in the field, so later calls
		// return the same object.
		if (imageGetter == null) {
			imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int id;
					try {
						// The src is the decimal resource id written by msgConvert; any value that
						// is not numeric yields null.
						id = Integer.parseInt(source);
					} catch (NumberFormatException e) {
						return null;
					}
					// Only ids present in faceMap are loaded, so an img tag carrying some other
					// resource id is not resolved.
					if (!faceMap.containsValue(id)) {
						return null;
					}
					Drawable drawable = context.getResources().getDrawable(id);
					// Converts 20dp to pixels with rounding. At density 2.625, 52.5 + 0.5 gives
					// 53; at density 1.5, 30.5 truncates to 30.
					int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
					// Bounds must be set, because a Drawable's default bounds are empty and it
					// would draw at zero size.
					drawable.setBounds(0, 0, size, size);
					return drawable;
				}
			};
		}
		return imageGetter;
	}
}
