/*
 * Shows a dialog without a title bar, built from the dialog_about layout, with the build's version
 * name and an about paragraph whose two link keys run in-app actions. Tapping the root view closes
 * the dialog. The feedback action writes an email whose body holds the app version, the OS release
 * and a device name. getDeviceName and capitalize build that device name.
 */
package com.lorvavex.singtraffic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvavex.singtraffic.BuildConfig;
import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.util.PackageHelper;
import com.lorvavex.singtraffic.util.RichTextHelper;
import com.lorvavex.singtraffic.util.SafeLinkMovementMethod;

import java.util.HashMap;
import java.util.Map;

public class AboutDialog extends Dialog {
    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        final View dialogAbout = findViewById(R.id.dialog_about);

        final TextView version = findViewById(R.id.version);
        final TextView aboutText = findViewById(R.id.about_text);

        version.setText(BuildConfig.VERSION_NAME);

        // The listener sits on the root view, so a tap anywhere that no child consumes dismisses
        // the dialog.
        dialogAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Keys name link targets expected in the para_about string, and the map goes to
        // RichTextHelper along with that string. SafeLinkMovementMethod is then set so the links
        // respond to taps.
        Map<String, Runnable> handlers = new HashMap<String, Runnable>();

        handlers.put("#rate_app", new Runnable() {
            @Override
            public void run() {
                PackageHelper.openStore(context);
            }
        });

        handlers.put("#feedback", new Runnable() {
            @Override
            public void run() {
                String email = context.getString(R.string.feedback_email);
                String subject = context.getString(R.string.feedback_subject);
                // The feedback_message resource must accept three format arguments, in this order:
                // version name, OS release, device name.
                String message = String.format(
                        context.getString(R.string.feedback_message),
                        BuildConfig.VERSION_NAME,
                        Build.VERSION.RELEASE,
                        getDeviceName()
                );

                PackageHelper.sendEmail(context, email, subject, message, null);
            }
        });

        aboutText.setText(RichTextHelper.buildRichTextWithLinks(context.getString(R.string.para_about), handlers));
        aboutText.setMovementMethod(SafeLinkMovementMethod.getInstance());
    }

    /**
     * startsWith is case-sensitive. Manufacturer "abc" with model "abc z1" gives capitalize("abc
     * z1") = "Abc Z1", while "abc" with "z1" gives "Abc z1". HTC is prefixed as written rather
     * than passed through capitalize.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            if (manufacturer.equalsIgnoreCase("HTC")) {
                return "HTC " + model;
            }
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after any whitespace, and keeps every other
     * char. A non-letter does not reset the flag, so "ab 1cd" becomes "Ab 1Cd". Null or empty
     * input comes back unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                // Skips the append below, since the upper-cased char was already added.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }
}
