/*
 * Turns simple input masks into regular expressions and bundles them into one validator that
 * accepts input matching any mask in full. Each mask is compiled once, up front. A mask that fails
 * to compile is logged and becomes a null entry, which the validator then skips.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import com.fenvaza.mallcomm.MallcommApplication;

import java.util.regex.Pattern;

public class RegexFieldValidator extends Field {

    public static FieldValidator fromPatterns(String[] strings) {
        Pattern[] patterns = new Pattern[strings.length];

        for (int i = 0; i < strings.length; i++) {
            patterns[i] = compilePattern(strings[i]);
        }

        // Null input, an empty mask array or no matching pattern all give false.
        return input -> {
            if (input != null) {
                for (Pattern pattern : patterns) {
                    if (pattern != null) {
                        if (pattern.matcher(input).matches()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        };
    }

    private static Pattern compilePattern(String source) {
        try {
            // Upper-casing lets a lowercase a in the mask act as A, while input letters of either
            // case are matched by [a-zA-Z].
            String uppercase = source.trim().toUpperCase();

            // Splits between each pair of differing neighbours, so the mask is cut into runs of
            // equal characters: 99-AAA becomes 99, - and AAA, which later give the pattern
            // \d{2}-[a-zA-Z]{3}.
            String[] parts = uppercase.split("(?<=(.))(?!\\1)");

            // Each run of equal characters in the mask becomes a token:
            // '9' -> \d, 'A' -> [a-zA-Z] (with {n} for runs longer than one),
            // ' ' -> \s?, '-' -> '-'

            StringBuilder sb = new StringBuilder();

            for (String part : parts) {
                switch (part.charAt(0)) {
                    case '9':
                        sb.append("\\d");
                        if (part.length() > 1) {
                            sb.append('{').append(part.length()).append('}');
                        }
                        break;
                    case 'A':
                        sb.append("[a-zA-Z]");
                        if (part.length() > 1) {
                            sb.append('{').append(part.length()).append('}');
                        }
                        break;
                    case ' ':
                        sb.append("\\s?");
                        break;
                    case '-':
                        sb.append('-');
                    default:
                        // Other characters are skipped
                }
            }

            Pattern compiled = Pattern.compile(sb.toString());

            // A mask should match its own pattern. Skipped characters, or a run of several spaces
            // or hyphens (which yields a single token), make this check fail and get logged,
            // though the pattern is still returned.
            if (!compiled.matcher(uppercase).matches()) {
                MallcommApplication.logException(new Exception("Unsupported Regex: " + uppercase));
            }

            return compiled;
        } catch (Exception e) {
            MallcommApplication.logException(e);
            return null;
        }
    }

    protected RegexFieldValidator() {
        super(null, null, null, null);
    }
}
