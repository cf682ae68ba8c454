/*
 * Replaces the list dialog for the keypad_disposition preference with one that shows a keypad
 * preview above the single-choice list. onPrepareDialogBuilder hands the builder to buildDialog,
 * which maps the stored value to an index and shows the matching keypad through
 * updateKeypadVisibility. Each tapped row then updates selectedIndex and the preview. Only OK
 * writes the chosen entry value back to the default SharedPreferences; Cancel leaves it untouched.
 */
package com.googlecode.mimevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.caa.sudoku.R;

public class CustomListPreference extends ListPreference {

    Context context;
    /**
     * Index of the highlighted row, shared by the list and OK listeners; -1 means no row is
     * checked.
     */
    int selectedIndex = -1;
    public CustomListPreference(Context ctx, AttributeSet ats) {
        super(ctx, ats);
        context = ctx;
    }



    public void buildDialog(AlertDialog.Builder builder){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        setEntries(res.getStringArray(R.array.pref_entries_keypad_disposition));
        setEntryValues(res.getStringArray(R.array.pref_entryvalues_keypad_disposition));

        // A missing value reads as CLASSIC, giving index 0. A stored value other than the four
        // listed leaves selectedIndex at its previous value, which is -1 if it was never set.
        if (settings.getString("keypad_disposition", "CLASSIC").equals("CLASSIC")){
            selectedIndex = 0;
        }
        else if (settings.getString("keypad_disposition", "CLASSIC").equals("INVERT")){
            selectedIndex = 1;
        }
        else if (settings.getString("keypad_disposition", "CLASSIC").equals("CLASSIC_I")){
            selectedIndex = 2;
        }
        else if (settings.getString("keypad_disposition", "CLASSIC").equals("INVERT_I")){
            selectedIndex = 3;
        }

        final View keypadView = mInflater.inflate(R.layout.keypad_disposition, null);
        updateKeypadVisibility(keypadView, selectedIndex);

        // The arrays are read again into final locals so the anonymous listeners can use them.
        // Index i in entries pairs with index i in entryValues.
        final String[] entries = res.getStringArray(R.array.pref_entries_keypad_disposition);
        final String[] entryValues = res.getStringArray(R.array.pref_entryvalues_keypad_disposition);


        builder.setTitle(context.getString(R.string.pref_title_keypad_disposition)).setView(keypadView)
                .setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        selectedIndex = index;
                        // A reported index of -1 is treated as the first row.
                        if (index == -1)
                            selectedIndex = 0;
                        updateKeypadVisibility(keypadView, selectedIndex);
                    }
                })
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences keypad_disposition_pref = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor settings_editor = keypad_disposition_pref.edit();

                        // Stores the entry value at the same position as the selected row, so the
                        // pairing of the two resource arrays decides what is saved.
                        settings_editor.putString("keypad_disposition",entryValues[selectedIndex]);


                        // commit writes synchronously before the dialog closes.
                        settings_editor.commit();

                    }
                })
                .setNegativeButton(context.getString(R.string.alert_dialog_cancel), null);

    }

    /**
     * Indices 0 to 2 each show one of three keypads, then fall through to the shared line that
     * hides keypad_reverse_inv. Index 3 shows that view itself and returns early. Any other index
     * returns without changing anything.
     */
    public void updateKeypadVisibility(View v, int keypad_id){

        switch (keypad_id){
            case 0:
                v.findViewById(R.id.keypad_classic).setVisibility(View.VISIBLE);
                v.findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
                break;
            case 1:
                v.findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_reverse).setVisibility(View.VISIBLE);
                v.findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
                break;
            case 2:
                v.findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_classic_inv).setVisibility(View.VISIBLE);
                break;
            case 3:
                v.findViewById(R.id.keypad_classic).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_reverse).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_classic_inv).setVisibility(View.GONE);
                v.findViewById(R.id.keypad_reverse_inv).setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        v.findViewById(R.id.keypad_reverse_inv).setVisibility(View.GONE);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder){

        // super is never called, so for any other key this method adds nothing to the builder.
        if (getKey().equals("keypad_disposition")) {
            buildDialog(builder);
        }


    }
}
