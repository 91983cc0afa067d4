/*
 * When the system locale changes, picks a language asset file from the default locale and loads it
 * into FunSDK from the assets language folder. Selection is mostly by language code. Chinese is
 * split by country, and Korean is used only for Korea. Any language that is not listed falls back
 * to English.
 */
package com.sydevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.FunSDK;

import java.util.Locale;

public class LanguageBroadcastReceiver extends BroadcastReceiver {
    private Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String Action = intent.getAction();
        if (Action.equals(Intent.ACTION_LOCALE_CHANGED)) {

            // English stays in place whenever no branch below overrides it, and this includes
            // Korean outside KR.
            String strLanguage = "en.txt";
            String loc = Locale.getDefault().getLanguage();
            if (loc.compareToIgnoreCase("zh") == 0) {
                loc = Locale.getDefault().getCountry();
                // For example, zh with country HK gives zh_TW.txt, while zh with country SG gives
                // zh_CN.txt.
                if (loc.compareToIgnoreCase("TW") == 0 || loc.compareToIgnoreCase("HK") == 0) {
                    strLanguage = "zh_TW.txt";
                } else {
                    strLanguage = "zh_CN.txt";
                }
            } else if (loc.compareToIgnoreCase("ko") == 0) {
                loc = Locale.getDefault().getCountry();
                // A ko locale whose country is not KR keeps en.txt.
                if (loc.compareToIgnoreCase("KR") == 0) {
                    strLanguage = "ko_KR.txt";
                }
            } else if (loc.compareToIgnoreCase("vi") == 0) {
                strLanguage = "vi_CN.txt";
            } else if (loc.compareToIgnoreCase("de") == 0) {
                strLanguage = "de_US.txt";
            } else if (loc.compareToIgnoreCase("es") == 0) {
                strLanguage = "es_US.txt";
            } else if (loc.compareToIgnoreCase("fr") == 0) {
                strLanguage = "fr_US.txt";
            } else if (loc.compareToIgnoreCase("it") == 0) {
                strLanguage = "it_US.txt";
            } else if (loc.compareToIgnoreCase("ja") == 0) {
                strLanguage = "ja_CN.txt";
            } else if (loc.compareToIgnoreCase("pt") == 0) {
                strLanguage = "pt_BR.txt";
            } else if (loc.compareToIgnoreCase("th") == 0) {
                strLanguage = "th_CN.txt";
            } else if (loc.compareToIgnoreCase("tr") == 0) {
                strLanguage = "tr.txt";
            } else if (loc.compareToIgnoreCase("ru") == 0) {
                strLanguage = "ru_CN.txt";
            }
            // For example, any Portuguese locale loads "language/pt_BR.txt".
            FunSDK.InitLanguage(context.getAssets(), "language/" + strLanguage);
        }
    }

}
