/*
 * Handles a tap in the language list: which indexes languages, and the choice is stored on the
 * activity, saved under the "language" preference key, then applied.
 */
package com.minevan.songengineer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class LanguageSelectListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String[] languages;

    LanguageSelectListener(MainActivity mainActivity, String[] strArr) {
        activity = mainActivity;
        languages = strArr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.language = languages[which];
        dialog.dismiss();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("language", activity.language);
        // commit writes synchronously, so the saved value is in place before applyLanguage runs.
        editor.commit();
        activity.applyLanguage(activity.language);
    }
}
