/*
 * Html.escapeHtml turns markup characters such as < and & into entities.
 */
package app.download;

import android.text.Html;

/**
 * Disable HTML tags
 */
class HtmlEscaper {
    public static String escape(CharSequence text) {
        return Html.escapeHtml(text);
    }
}
