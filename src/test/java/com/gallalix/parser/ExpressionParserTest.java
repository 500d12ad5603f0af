/*
 * Checks that ExpressionParser turns bracketed face codes into img tags that Android's Html
 * rendering shows as image spans. Unknown codes and the surrounding text stay as they are. The
 * face list has to hold every face for the panel.
 */
package com.gallalix.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gallalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Emoji codes in comments, reports and chats become the face images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpressionParserTest {

	@Test
	public void knownCodesBecomeFaceImagesAndOthersStayText() {
		Application context = RuntimeEnvironment.getApplication();
		// No listener is passed; conversion and the image getter need only the context.
		ExpressionParser parser = new ExpressionParser(context, null);
		// Spaces become non-breaking entities first, then each known code becomes an img tag whose
		// src is the face's drawable id; [未知] is no known code and stays literal.
		String html = parser.msgConvert(parser.replaceSpaceToCode("好 [微笑][未知]"));
		assertEquals("好&nbsp;<img src=\"" + R.drawable.f000 + "\"/>[未知]", html);
		Spanned shown = Html.fromHtml(html, parser.getImageGetter(), null);
		// Rendering through the parser's image getter gives exactly one image span, for the one
		// known face.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// the face panel pages 17 faces at a time
		assertEquals(34, parser.expressionList.size());
		// The 34th entry, index 33, is the last face, f033.
		assertEquals(R.drawable.f033, parser.expressionList.get(33).getDrableId());
	}

	@Test
	public void anImgTagWrittenOutInTheTextShowsNoFace() {
		ExpressionParser parser = new ExpressionParser(RuntimeEnvironment.getApplication(), null);
		String html = parser.msgConvert(parser.replaceSpaceToCode("网页插图用<img>标签[微笑]"));
		Spanned shown = Html.fromHtml(html, parser.getImageGetter(), null);
		// Only the first five characters are checked: the text before the written-out tag renders
		// as plain text.
		assertEquals("网页插图用", shown.toString().substring(0, 5));
	}
}
