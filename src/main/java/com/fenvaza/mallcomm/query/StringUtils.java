/*
 * Static string helpers: appenders the query classes use to build URLs, a case-insensitive search,
 * list splitting, joining and normalising, accent stripping, and a comparator that orders embedded
 * numbers by value.
 */
package com.fenvaza.mallcomm.query;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static void appendCharOnce(StringBuilder builder, char character) {
		if (!endsWithChar(builder, character)) {
			builder.append(character);
		}
	}


	/**
	 * Adds separator only when the builder doesn't end with it and text doesn't start with it.
	 * Example: "api" plus "items" or "/items" both give "api/items", and an empty builder plus
	 * "items" gives "/items".
	 */
	public static void appendWithSeparator(StringBuilder builder, char separator, String text) {
		if (text.length() > 0) {
			if (!endsWithChar(builder, separator) && !text.startsWith(String.valueOf(separator))) {
				builder.append(separator);
			}
			builder.append(text);
		}
	}


	public static void appendIfNotEmpty(StringBuilder builder, String text) {
		if (text.length() > 0) {
			builder.append(text);
		}
	}


	/**
	 * Scans start positions from the last possible one down to 0 and checks the first character in
	 * both cases before the full regionMatches. A null src never matches; a null or empty what
	 * always does.
	 */
	public static boolean containsIgnoreCase(String src, String what) {
		if (src == null) {
			return false;
		}
		if (what == null) {
			return true;
		}
		final int length = what.length();
		if (length == 0) {
			return true; // Empty string is contained
		}

		final char firstLo = Character.toLowerCase(what.charAt(0));
		final char firstUp = Character.toUpperCase(what.charAt(0));

		for (int i = src.length() - length; i >= 0; i--) {
			// Quick check before calling the more expensive regionMatches method:
			final char ch = src.charAt(i);
			if (ch != firstLo && ch != firstUp)
				continue;

			if (src.regionMatches(true, i, what, 0, length))
				return true;
		}

		return false;
	}


	/**
	 * Example: [a, b, c] gives "a,b,c"; null or empty gives "", and a single item is returned as
	 * is, even if null.
	 */
	public static String joinWithComma(List<String> collections) {
		int length = collections == null ? 0 : collections.size();

		if (length == 0) return "";

		if (length == 1) return collections.get(0);

		StringBuilder output = new StringBuilder();
		for (int i = 0; i < collections.size() - 1; i++) {
			output.append(collections.get(i)).append(",");
		}

		output.append(collections.get(length - 1));
		return output.toString();
	}


	/**
	 * Null input and digit runs beyond int range both give null, so NATURAL_ORDER treats them as
	 * text.
	 */
	private static Integer parseIntOrNull(String data) {
		try {
			return Integer.parseInt(data);
		} catch (Exception e) {
			return null;
		}
	}


	private static boolean endsWithChar(StringBuilder builder, char character) {
		return builder.length() > 0 && builder.charAt(builder.length() - 1) == character;
	}


	public static boolean isNotBlank(String s) {
		return !(s == null || s.trim().length() <= 0);
	}


	public static String padRight(String text, int len) {
		return String.format("%-" + len + "s", text);
	}


	/**
	 * NFD splits accented letters into a base letter and combining marks, which the regex then
	 * removes, so "café" gives "cafe".
	 */
	public static String stripAccents(String original) {
		if (original != null) {
			String normalized = Normalizer.normalize(original, Normalizer.Form.NFD);

			return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		}

		return null;
	}

	private static final Pattern SPLIT_PATTERN = Pattern.compile("[\\d]+|\\D+");

	/**
	 * Splits the string into digit and non-digit runs e.g. "shop 2" becomes "shop ", "2"
	 */
	private static String[] splitNumeric(String str) {
		Matcher matcher = SPLIT_PATTERN.matcher(str);
		List<String> text = new ArrayList<>();
		while (matcher.find()) {
			text.add(matcher.group());
		}
		return text.toArray(new String[text.size()]);
	}


	/**
	 * No trimming is done, and String.split drops trailing empty pieces: "a,b," gives [a, b], ""
	 * gives one empty string, and null gives an empty list.
	 */
	public static List<String> splitCommaList(String input) {
		List<String> result = new ArrayList<>();
		if (input != null) {
			Collections.addAll(result, input.split(","));
		}
		return result;
	}


	/**
	 * Items are trimmed and lowercased, then null and empty ones are dropped; an empty list is
	 * returned as the same instance.
	 */
	public static List<String> normalizeList(List<String> list) {
		if (list.size() == 0) return list;
		return CollectionUtils.mapThenFilter(list, input -> {
			if (input != null) {
				return input.trim().toLowerCase();
			}
			return null;
		}, input -> input != null && input.length() > 0);
	}


	public static String defaultIfNull(String original, String anotherValue) {
		if (original == null) {
			return anotherValue;
		}
		return original;
	}


	/**
	 * Compares run by run: two digit runs by numeric value, a number before text, and text
	 * case-insensitively; when all shared runs match, fewer runs come first. Example: "shop 2"
	 * sorts before "shop 10" since 2 < 10, and strings differing only in case compare as 0.
	 */
	public static final Comparator<String> NATURAL_ORDER = (o1, o2) -> {

		if (o1.equals(o2)) return 0;

		String[] comps1 = splitNumeric(o1);
		String[] comps2 = splitNumeric(o2);
		int len = Math.min(comps1.length, comps2.length);

		for (int i = 0; i < len; i++) {

			String v1 = comps1[i];
			String v2 = comps2[i];
			if (!v1.equals(v2)) {
				Integer i1 = parseIntOrNull(v1);
				Integer i2 = parseIntOrNull(v2);
				if (i1 != null && i2 != null) return Integer.compare(i1, i2);
				if (i1 != null) return -1;
				if (i2 != null) return 1;
				return String.CASE_INSENSITIVE_ORDER.compare(v1, v2);
			}
		}

		return Integer.compare(comps1.length, comps2.length);
	};
}
