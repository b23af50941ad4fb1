/*
 * Shows an error dialog whose message is an underlined link. newInstance stores the message in the
 * argument bundle, and onCreateDialog inflates the layout, builds the AlertDialog with an OK
 * button and fills the link text from that argument. Tapping the text opens the customer data URL
 * in an external browser and closes the dialog.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.fenvonia.flinkster.IntentStarter;
import de.melbevan.carsharing.R;

public class CreatePinDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key for the message; keeping the text in the arguments rather than a field lets the
     * fragment rebuild it when the system recreates the fragment.
     */
    private static final String ACTION_CREATE_PIN_MESSAGE = "ARG_CREATE_PIN_MESSAGE";

    private View customView;
    private AlertDialog createPinDialog;
    private TextView messageText;

    @NonNull
    public static CreatePinDialogFragment newInstance(String errorMessage) {
        Bundle args = new Bundle();
        args.putString(ACTION_CREATE_PIN_MESSAGE, errorMessage);
        CreatePinDialogFragment createPinDialogFragment = new CreatePinDialogFragment();
        createPinDialogFragment.setArguments(args);
        return createPinDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts the view; customView must exist
        // before the findViewById call below.
        customView = LayoutInflater.from(getActivity()).inflate(R.layout.create_pin_popup, null, false);
        createPinDialog = getDialogBuilder(getActivity()).setView(customView)
                                                         .setTitle(R.string.create_pin_dialog_error_title)
                                                         .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 dismiss();
                                                             }
                                                         })
                                                         .create();
        // newInstance() must get a non-null value, otherwise message.length() below throws.
        String message = getArguments().getString(ACTION_CREATE_PIN_MESSAGE);
        SpannableString spanStr = new SpannableString(message);
        // The span runs from index 0 to the length, end exclusive, so for a nine-character message
        // it covers 0 to 9 and underlines every character.
        spanStr.setSpan(new UnderlineSpan(), 0, message.length(), 0);
        messageText = (TextView) customView.findViewById(R.id.create_pin_link);
        messageText.setText(spanStr);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource, not from the message, so every instance
                // links to the same page; the dialog is then dismissed.
                String errorUrl = CreatePinDialogFragment.this.getString(R.string.customer_data_url);
                IntentStarter.startExternalBrowser(getContext(), errorUrl);
                CreatePinDialogFragment.this.dismiss();
            }
        });
        return createPinDialog;
    }
}
