/*
 * Holds a postal address, together with a name and a phone, for payments. The setters and the JSON
 * constructor pass every value through trimToNull, so blank input becomes null. The class renders
 * the address as multi-line display text and checks it against a set of required field keys. It
 * serialises either flat or with the street fields nested under "address"; only the nested form
 * uses the keys the JSON constructor reads.
 */
package com.fenvaza.mallcomm.integrations.payments;

import static com.fenvaza.mallcomm.integrations.json.JsonUtils.getJSONObject;
import static com.fenvaza.mallcomm.integrations.json.JsonUtils.getString;
import static com.fenvaza.mallcomm.integrations.json.JsonUtils.nullToJsonNull;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.util.ObjectsCompat;

import java.util.Set;

import org.json.JSONObject;

public class Address {
    protected String name;
    protected String line1;
    protected String line2;
    protected String state;
    protected String city;
    protected String postalCode;
    protected String country;
    protected String phone;

    public Address() {
    }

    /**
     * Trims, then maps empty to null. For example "  Main St " becomes "Main St", while "   " and
     * null both become null.
     */
    private static String trimToNull(String value) {
        String trimmedValue = (value != null ? value.trim() : null);
        return ((trimmedValue == null) || (trimmedValue.isEmpty()) ? null : trimmedValue);
    }

    public String getCity() {
        return city;
    }

    public String getLine2() {
        return line2;
    }

    /**
     * Appends the name, then each other present field after a newline, leaving country out.
     * Without a name, the text begins with a newline.
     */
    public CharSequence toDisplayText() {
        StringBuilder s = new StringBuilder();
        if (name != null) {
            s.append(name);
        }
        if (line1 != null) {
            s.append('\n').append(line1);
        }
        if (line2 != null) {
            s.append('\n').append(line2);
        }
        if (city != null) {
            s.append('\n').append(city);
        }
        if (state != null) {
            s.append('\n').append(state);
        }
        if (postalCode != null) {
            s.append('\n').append(postalCode);
        }
        if (phone != null) {
            s.append('\n').append(phone);
        }
        if (s.length() > 0) {
            return s.toString();
        } else {
            // With no field set at all, returns a red "<not set>" span instead of an empty string.
            SpannableString text = new SpannableString("<not set>");
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return text;
        }
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a plain Address.
        if (o == null || getClass() != o.getClass()) return false;
        Address address = (Address) o;
        // Name is left out of the comparison, so two addresses that differ only by name are equal.
        return ObjectsCompat.equals(line1, address.line1) &&
                ObjectsCompat.equals(line2, address.line2) &&
                ObjectsCompat.equals(city, address.city) &&
                ObjectsCompat.equals(state, address.state) &&
                ObjectsCompat.equals(postalCode, address.postalCode) &&
                ObjectsCompat.equals(country, address.country) &&
                ObjectsCompat.equals(phone, address.phone);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    /**
     * Checks only the keys it knows, and an empty string counts as missing. Unknown keys are
     * ignored, and an empty set returns true. For example {"city"} with city null gives false.
     */
    public boolean hasRequiredFields(Set<String> requiredFields) {
        if (requiredFields.contains("name")) {
            if ((name == null) || name.isEmpty()) {
                return false;
            }
        }
        if (requiredFields.contains("line1")) {
            if ((line1 == null) || line1.isEmpty()) {
                return false;
            }
        }
        if (requiredFields.contains("line2")) {
            if ((line2 == null) || line2.isEmpty()) {
                return false;
            }
        }
        if (requiredFields.contains("city")) {
            if ((city == null) || city.isEmpty()) {
                return false;
            }
        }
        if (requiredFields.contains("state")) {
            if ((state == null) || state.isEmpty()) {
                return false;
            }
        }
        if (requiredFields.contains("postalCode")) {
            if ((postalCode == null) || postalCode.isEmpty()) {
                return false;
            }
        }
        // The key for the phone field is "phoneNumber", not "phone".
        if (requiredFields.contains("phoneNumber")) {
            if ((phone == null) || phone.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same seven fields that equals compares, name excluded, so equal addresses have
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(line1, line2, city, state, postalCode, country, phone);
    }

    /**
     * Country does not count here: an address that has only a country is still reported as empty.
     */
    public boolean isEmpty() {
        return ((name == null || name.isEmpty()) &&
                (line1 == null || line1.isEmpty()) &&
                (line2 == null || line2.isEmpty()) &&
                (city == null || city.isEmpty()) &&
                (state == null || state.isEmpty()) &&
                (postalCode == null || postalCode.isEmpty()) &&
                (phone == null || phone.isEmpty()));
    }

    /**
     * Each setter stores the trimmed value, or null for a blank one.
     */
    public void setCity(String city) {
        this.city = trimToNull(city);
    }

    public void setCountry(String country) {
        this.country = trimToNull(country);
    }

    public void setLine1(String line1) {
        this.line1 = trimToNull(line1);
    }

    public void setLine2(String line2) {
        this.line2 = trimToNull(line2);
    }

    public void setName(String name) {
        this.name = trimToNull(name);
    }

    public void setPhone(String phone) {
        this.phone = trimToNull(phone);
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = trimToNull(postalCode);
    }

    public void setState(String state) {
        this.state = trimToNull(state);
    }

    /**
     * Flat form with every field at the top level. The JSON constructor does not read this shape.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("name", nullToJsonNull(name));
            result.put("line1", nullToJsonNull(line1));
            result.put("line2", nullToJsonNull(line2));
            result.put("state", nullToJsonNull(state));
            result.put("city", nullToJsonNull(city));
            result.put("postal_code", nullToJsonNull(postalCode));
            result.put("country", nullToJsonNull(country));
            result.put("phone", nullToJsonNull(phone));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps name and phone at the top level and puts the remaining fields under "address". This is
     * the shape the JSON constructor parses.
     */
    public JSONObject toNestedJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("name", nullToJsonNull(name));
            JSONObject address = new JSONObject();
            address.put("line1", nullToJsonNull(line1));
            address.put("line2", nullToJsonNull(line2));
            address.put("state", nullToJsonNull(state));
            address.put("city", nullToJsonNull(city));
            address.put("postal_code", nullToJsonNull(postalCode));
            address.put("country", nullToJsonNull(country));
            result.put("address", address);
            result.put("phone", nullToJsonNull(phone));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // Uses the nested JSON form, so the text includes country and name.
        return toNestedJson().toString();
    }

    /**
     * Copies the field references directly, without passing them through trimToNull again.
     */
    public Address(Address other) {
        this.name = other.name;
        this.line1 = other.line1;
        this.line2 = other.line2;
        this.state = other.state;
        this.city = other.city;
        this.postalCode = other.postalCode;
        this.country = other.country;
        this.phone = other.phone;
    }

    public Address(JSONObject json) {
        this.name = trimToNull(getString(json, "name"));
        // Street, city, state, postal code and country are read from the nested "address" object,
        // not from the top level.
        JSONObject address = getJSONObject(json, "address");
        this.line1 = trimToNull(getString(address, "line1"));
        this.line2 = trimToNull(getString(address, "line2"));
        this.state = trimToNull(getString(address, "state"));
        this.city = trimToNull(getString(address, "city"));
        this.country = trimToNull(getString(address, "country"));
        this.postalCode = trimToNull(getString(address, "postal_code"));

        // Phone is read from the top level, next to name.
        this.phone = trimToNull(getString(json, "phone"));
    }
}
