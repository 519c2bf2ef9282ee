/*
 * Sorts a configured domain list, once in the constructor, into three lists: whole-address
 * entries, suffix entries and suffix patterns where '#' matches any one character. matches tries
 * suffixes first, then patterns, then whole addresses, and returns on the first hit.
 */
package com.fenvaza.mallcomm.sso;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;

import java.util.List;

public class DomainMatcher {

    private List<String> exactDomains;
    private List<String> wildcardDomains;
    private List<String> patternDomains;

    public DomainMatcher(List<String> domains) {
        // The predicate keeps entries without '*'. Each list is built from the full input, so an
        // entry such as "@x.com" with no '*' also meets the suffix predicate below.
        this.exactDomains = CollectionUtils.filterList(domains, (string) -> !string.contains("*"));
        // '*' is removed before the test, so "*@x.com" is kept as "@x.com" and matches any email
        // ending in it.
        this.wildcardDomains = CollectionUtils.mapThenFilter(domains,
                (string) -> string.replace("*", ""),
                (string) -> string.startsWith("@") && !string.contains("#"));
        this.patternDomains = CollectionUtils.mapThenFilter(domains,
                (string) -> string.replace("*", ""),
                (string) -> string.startsWith("@") && string.contains("#"));

    }

    public boolean matches(String email) {

        for (String s : wildcardDomains) {
            if (email.endsWith(s)) {
                return true;
            }
        }

        // '#' in a pattern matches any single character
        for (String pattern : patternDomains)
        {
            if (email.length() > pattern.length())
            {
                String actualEnd = email.substring(email.length() - pattern.length());

                boolean patternTest = true;

                for (int i = 0; i < pattern.length(); i++) {
                    if (pattern.charAt(i) == '#' || pattern.charAt(i) == actualEnd.charAt(i)) {
                        continue;
                    } else {
                        patternTest = false;
                        break;
                    }
                }

                if (patternTest) {
                    return true;
                }
            }
        }

        for (String s : exactDomains) {
            // The entry must equal the whole email, case included.
            if (s.equals(email)) {
                return true;
            }
        }

        return false;
    }

}
