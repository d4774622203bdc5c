/*
 * Replacement for com.juanpabloprado.countrypicker.CountryPickerListener, which no registry serves:
 * told the English name and ISO 3166 two-letter code of the country tapped in a CountryPicker.
 */
package com.juanpabloprado.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
