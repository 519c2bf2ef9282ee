/*
 * An immutable amount in minor currency units, tied to a locale used for formatting and to a
 * currency. Arithmetic returns new instances and requires both sides to share locale and currency,
 * except that a zero amount matches anything, so a zero from any source can start a running total.
 * format turns the minor units into a locale currency string using the currency's default fraction
 * digits.
 */
package com.fenvaza.mallcomm.model;

import androidx.core.util.ObjectsCompat;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

public class Money {

    private final Locale locale;
    private final Currency currency;
    private final long minorAmount;

    private Money(Locale locale, Currency currency, long minorAmount) {
        this.locale = locale;
        this.currency = currency;
        this.minorAmount = minorAmount;
    }

    /**
     * A zero on either side skips the check, so adding a zero in another currency never throws.
     */
    private void checkSameCurrency(Money other) {
        if(isZero() || other.isZero()) {
            return;
        }
        if(!ObjectsCompat.equals(locale, other.locale)) {
            throw new IllegalArgumentException("Money Locale must match");
        }
        if(!ObjectsCompat.equals(currency, other.currency)) {
            throw new IllegalArgumentException("Money Currency must match");
        }
    }

    public static Money withMinorAmount(Money other, long minorAmount) {
        return create(other.locale, other.currency, minorAmount);
    }

    public static Money create(Locale locale, Currency currency, long minorAmount) {
        return new Money(locale, currency, minorAmount);
    }

    public String format() {

        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        formatter.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        formatter.setCurrency(currency);

        // Minor units are scaled down by the currency's default fraction digits: 1234 with two
        // digits becomes 12.34 before formatting.
        double amount = minorAmount;
        amount *= Math.pow(10.0, -currency.getDefaultFractionDigits());
        String result = formatter.format(amount);

        //Missing space between the currency symbol and the amount
        String CODE = "PLN";
        if(result.startsWith(CODE) && !result.startsWith(CODE + " ")) {
            result = result.replace(CODE, CODE + " ");
        }

        return result;
    }

    /** getMinorAmount and format under the names that the ordering code uses. */
    public long getValue() { return minorAmount; }
    public String getFormatted() { return format(); }

    public long getMinorAmount() {
        return minorAmount;
    }

    public Money removeTax(int percent) {
        double d = percent;
        d += 100.0;
        d /= 100.0;

        double price = minorAmount;
        price /= d;
        long newMinorAmount = Math.round(price);
        return create(locale, currency, minorAmount - newMinorAmount);
    }

    public boolean isGreaterThan(Money other) {
        return minorAmount > other.minorAmount;
    }
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Money)) {
            return false;
        }
        Money other = (Money) obj;
        if(!ObjectsCompat.equals(locale, other.locale)) {
            return false;
        }
        if(!ObjectsCompat.equals(currency, other.currency)) {
            return false;
        }
        if(!ObjectsCompat.equals(minorAmount, other.minorAmount)) {
            return false;
        }
        return true;
    }

    public boolean isZero() {
        return minorAmount == 0;
    }

    public Money subtract(Money other) {
        checkSameCurrency(other);
        if(other.isZero()) {
            return this;
        }
        // Starting from zero, the result takes the other side's locale and currency, so 0 minus
        // 500 gives -500 in the other amount's currency.
        if(isZero()) {
            return create(other.locale, other.currency, -other.minorAmount);
        }
        return create(locale, currency, minorAmount - other.minorAmount);
    }

    public Money multiply(long qty) {
        return create(locale, currency, minorAmount * qty);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(locale, currency, minorAmount);
    }

    /**
     * Rounds to the nearest minor unit: 5 percent of 1250 is 62.5, which Math.round makes 63.
     */
    public Money percentOf(int percent) {
        if(isZero()) {
            return this;
        }
        double percentValue = minorAmount;
        percentValue *= percent;
        percentValue /= 100.0;

        return create(locale, currency, Math.round(percentValue));
    }

    public Money add(Money other) {
        checkSameCurrency(other);

        if(other.isZero()) {
            return this;
        }
        // When this amount is zero, the other instance is returned as is, carrying its own locale
        // and currency.
        if(isZero()) {
            return other;
        }

        return create(locale, currency, minorAmount + other.minorAmount);
    }

    @Override
    public String toString() {

        // Serialises the locale, currency code, minor amount and formatted string. If a step
        // fails, the error is printed and whatever was already put is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("locale", this.locale.toString());
            json.put("currency", this.currency.getCurrencyCode());
            json.put("minorAmount", this.minorAmount);
            json.put("formatted", format());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();

    }
}
