package com.lorvavex.singtraffic.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.core.text.HtmlCompat;

import java.util.Map;

public class RichTextHelper {
    /**
     * Styled text from HTML in which each link whose href is a key of handlers runs that handler
     * when tapped. Any other link stays an ordinary link.
     */
    public static CharSequence buildRichTextWithLinks(String html, final Map<String, Runnable> handlers) {
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));

        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final Runnable handler = handlers.get(span.getURL());
            if (handler != null) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        handler.run();
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return text;
    }
}
