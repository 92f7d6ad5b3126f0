/*
 * Stateless helpers for matching and showing Arabic-script text. toPureText builds on
 * removeDiacritics to give one normalised form for comparing strings, while highlight marks
 * matches in displayed text without changing its characters.
 */
package org.valrito.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers for Arabic and Persian text: diacritics, plain text for matching, digits and
 * highlighting.
 */
public final class TextUtils {

    /** Arabic harakat, tanween, shadda, sukun, superscript alef and Quranic marks. */
    private static final String DIACRITICS = "[\u064B-\u065F\u0670\u06D6-\u06DC\u06DF-\u06E8\u06EA-\u06ED]";

    private TextUtils() {
    }

    /** The text without its diacritics; null stays null. */
    public static String removeDiacritics(String text) {
        return text == null ? null : text.replaceAll(DIACRITICS, "");
    }

    /**
     * Plain text for matching: no diacritics or tatweel, Arabic yeh/kaf and alef forms unified,
     * runs of white space made one space.
     */
    public static String toPureText(String text) {
        if (text == null) return null;
        // Alef with hamza above, with hamza below and with madda all become bare alef, so words
        // match with or without those marks; trim runs last, after spaces are collapsed.
        return removeDiacritics(text)
                .replace("\u0640", "")
                .replace('\u064A', '\u06CC').replace('\u0649', '\u06CC').replace('\u0643', '\u06A9')
                .replace('\u0623', '\u0627').replace('\u0625', '\u0627').replace('\u0622', '\u0627')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /** True unless ch is one of the Extended Arabic-Indic (Persian) digits \u06F0 to \u06F9. */
    public static boolean isNotArabicDigit(char ch) {
        // This is a range test on one contiguous block, so both end digits count as Persian
        // digits, and ASCII digits and every other character give true.
        return ch < '\u06F0' || ch > '\u06F9';
    }

    /**
     * Colours every occurrence of highlight in text from index start on, ignoring case. An empty
     * highlight leaves the text plain.
     */
    public static Spanned highlight(CharSequence text, String highlight, int start, int color) {
        SpannableString spannable = new SpannableString(text);
        // The empty check also keeps the loop finite: with a zero-length key, each next search
        // would start at the same index forever.
        if (highlight == null || highlight.isEmpty()) return spannable;
        String lower = text.toString().toLowerCase();
        String key = highlight.toLowerCase();
        int index = lower.indexOf(key, start);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so matches never overlap: "aa" in "aaa" colours
            // only indices 0 to 1.
            index = lower.indexOf(key, index + key.length());
        }
        return spannable;
    }
}
