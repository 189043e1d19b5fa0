/*
 * Keeps app-wide lists of resource ids in one lazily created singleton, and fills them by scanning
 * the fields of the generated drawable class for names made of a prefix followed by a digit.
 */
package com.valdario.sequin.helpers;

import android.content.Context;

import com.valdario.sequin.R;
import com.valdario.sequin.activity.MainActivity;
import com.valdario.sequin.activity.SequinPickerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Constants {

    private static Constants instance;
    public ArrayList<Integer> colors;
    public ArrayList<Integer> colors_1;
    public ArrayList<Integer> colors_2;
    public ArrayList<Integer> images;
    public ArrayList<Integer> sequin_promo;
    public static SequinPickerActivity sequinPickerActivity;
    public MainActivity mainActivity;
    public ArrayList<String> names;
    private Constants(){}

    public static Constants getInstance(){
        // The first call creates the object, and later calls return that same object.
        if(instance == null){
            instance = new Constants();
        }
        return instance;
    }

    /**
     * Empties arrayList, then refills it with the matching ids, and replaces names with the
     * matching field names, both in the order getFields returns them.
     */
    public void listRaw(String prefix, Context context, ArrayList<Integer> arrayList) {
        Field[] ID_Fields = R.drawable.class.getFields();
        if(arrayList != null) arrayList.clear();
        if(names != null) names.clear();
        names = new ArrayList<>();
        for(Field f: ID_Fields)
        {
            // The digit check keeps lang_3 for the prefix lang_ but skips lang_a.
            if(f.getName().startsWith(prefix) && Character.isDigit(f.getName().charAt(prefix.length()))) {
                int resID = context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName());
                names.add(f.getName());
                if(arrayList != null) arrayList.add(resID);
            }
        }
    }
}
