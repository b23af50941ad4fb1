/*
 * Lists travel credit offers as radio buttons, sorted, each showing a name plus formatted value
 * and cost. The Buy button hands the chosen offer to a listener set by the caller. The offers must
 * arrive through newInstance's arguments bundle, and onCreateDialog throws without them. The
 * button's click handling is attached after showing, so pressing Buy with nothing chosen keeps the
 * dialog open.
 */
package de.fenvonia.flinkster.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.fenvonia.flinkster.api.hal3.credit.TravelCreditSubmission;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Collections;

public class TravelCreditsDialogFragment extends BaseDialogFragment {

    /**
     * Held only in this field, not in the arguments, so a re-created fragment has no listener
     * until setBuyClickListener is called again.
     */
    private BuyClickListener buyClickListener;

    public interface BuyClickListener {
        void onBuyCreditClicked(TravelCreditSubmission selectedSubmission);
    }

    public static TravelCreditsDialogFragment newInstance(ArrayList<TravelCreditSubmission> submissions, Account account) {
        TravelCreditsDialogFragment fragment = new TravelCreditsDialogFragment();

        Bundle arguments = new Bundle();
        // Storing the list in the arguments lets the framework restore it when it re-creates the
        // fragment.
        arguments.putParcelableArrayList("submissions", submissions);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View dialogContents = layoutInflater.inflate(R.layout.dialog_travel_credits, null, false);
        final RadioGroup travelCreditGroup = dialogContents.findViewById(R.id.radio_group);

        Bundle arguments = getArguments();

        if (arguments != null) {
            final ArrayList<TravelCreditSubmission> list = arguments.getParcelableArrayList("submissions");
            // Sorting happens before ids are assigned, so each radio id indexes the sorted list
            // used in the click handler.
            Collections.sort(list);

            FormattingHelper formatHelper = new FormattingHelper(getActivity());

            for (int i = 0; i < list.size(); i++) {
                final TravelCreditSubmission submission = list.get(i);

                RadioButton radioButton = new RadioButton(getActivity());
                // getDimension returns pixels as a float; the cast truncates it to whole pixels.
                radioButton.setHeight((int) getResources().getDimension(R.dimen.radio_button_height));
                // the index doubles as the view id so the checked id maps back to the list
                radioButton.setId(i);

                String formattedValue = formatHelper.formatAmount(
                        Integer.valueOf(submission.getValue().getAmount()),
                        submission.getValue().getCurrency()
                );

                String formattedCost = formatHelper.formatAmount(
                        Integer.valueOf(submission.getCost().getAmount()),
                        submission.getCost().getCurrency()
                );

                // The string resource takes the formatted value and cost as its two format
                // arguments; the offer name goes on the line above.
                String detailText = getString(R.string.buy_travel_credits_item_detail, formattedValue, formattedCost);

                radioButton.setText(submission.getName() + "\n" + detailText);
                travelCreditGroup.addView(radioButton);
            }

            final AlertDialog.Builder builder = getDialogBuilder(getActivity());
            builder.setTitle(getString(R.string.buy_travel_credits_title))
                    .setMessage(getString(R.string.buy_travel_credits_message))
                    .setView(dialogContents)
                    .setPositiveButton(getString(R.string.buy_travel_credits_purchase), null)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Fetched in onShow because the AlertDialog's positive button is available
                    // only after the dialog is shown.
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new SynchronizedOnClickListener() {
                        @Override
                        public void click(@NonNull View v) {
                            int selectedRadioId = travelCreditGroup.getCheckedRadioButtonId();

                            // View.NO_ID means no option is checked. The dialog stays open.
                            if (selectedRadioId == View.NO_ID) {
                                return;
                            }

                            // The dialog closes before the listener runs, so the listener acts on
                            // a selection that has already been confirmed.
                            dismiss();

                            // Works only because setId(i) tied each radio id to its position, e.g.
                            // checking the third button gives id 2 and list.get(2).
                            TravelCreditSubmission selectedSubmission = list.get(selectedRadioId);
                            // Without a listener the dialog still closes and the choice is
                            // dropped.
                            if (buyClickListener != null) {
                                buyClickListener.onBuyCreditClicked(selectedSubmission);
                            }
                        }
                    });
                }
            });

            return dialog;
        } else {
            // Reached when the fragment was built without newInstance, so there is no list to
            // show.
            throw new IllegalArgumentException(
                    "use newInstance method to init the dialog fragment and pass the data to it");
        }
    }

    public void setBuyClickListener(BuyClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }
}
