/*
 * Shows one traffic incident in an alert dialog with a close button. newInstance stores the
 * incident's type and message as fragment arguments. onCreateDialog reads them back, passing the
 * type through Translator for the title and showing the message as is.
 */
package com.lorvavex.singtraffic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.domain.TrafficIncident;
import com.lorvavex.singtraffic.domain.Translator;

public class TrafficIncidentDialog extends DialogFragment {
    public static TrafficIncidentDialog newInstance(TrafficIncident trafficIncident) {
        TrafficIncidentDialog fragment = new TrafficIncidentDialog();

        // Arguments rather than fields, because the framework recreates a fragment from its
        // argument bundle, for example after rotation.
        Bundle trafficIncidentBundle = new Bundle();
        trafficIncidentBundle.putString("title", trafficIncident.getType());
        trafficIncidentBundle.putString("message", trafficIncident.getMessage());
        fragment.setArguments(trafficIncidentBundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the fragment having been created through newInstance so that the arguments
        // exist.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Translator.translate(getContext(), title));
        builder.setMessage(message);
        builder.setPositiveButton(getContext().getString(R.string.action_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
