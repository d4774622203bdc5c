/*
 * Replacement for com.juanpabloprado.countrypicker.CountryPicker, which no registry serves: a support
 * DialogFragment with a title and a list of the world's countries (the ISO 3166 codes Java knows, by
 * English name, sorted). Tapping one tells the listener; the callers dismiss the dialog themselves.
 */
package com.juanpabloprado.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker getInstance(String dialogTitle, CountryPickerListener listener) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        picker.listener = listener;
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        final String[] codes = Locale.getISOCountries();
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Arrays.sort(codes, (a, b) -> collator.compare(nameOf(a), nameOf(b)));
        final String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) names[i] = nameOf(codes[i]);

        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onSelectCountry(names[position], codes[position]);
            }
        });
        return list;
    }

    private static String nameOf(String code) {
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }
}
