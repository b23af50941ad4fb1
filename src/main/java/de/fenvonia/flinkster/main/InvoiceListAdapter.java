/*
 * Adapts a list of invoice items to RecyclerView rows. Row 0 always shows a fixed preview title
 * with no amount. Every other row shows the item's print date as month and year plus its formatted
 * amount. Tapping any row, including row 0, opens that item's PDF URL in an external browser. The
 * separator is hidden only on the final row.
 */
package de.fenvonia.flinkster.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolder> {

  /**
   * Keeps the caller's list reference. Later changes to that list show up only after the caller
   * triggers a notify call.
   */
  private List<InvoiceItem> items;

  @Inject FormattingHelper formattingHelper;

  public static class ViewHolder extends RecyclerView.ViewHolder {

    public TextView txtViewTitle;
    public TextView txtViewAmount;
    public TextView separator;
    public View itemLayout;

    public ViewHolder(View itemLayout) {
      super(itemLayout);
      this.itemLayout = itemLayout;
      txtViewTitle = itemLayout.findViewById(R.id.list_item_bill_title);
      txtViewAmount = itemLayout.findViewById(R.id.list_item_bill_amount);
      separator = itemLayout.findViewById(R.id.list_item_bill_separator);
    }
  }

  public InvoiceListAdapter(List<InvoiceItem> objects) {
    items = objects;

    // Injection runs after the list is stored and before any binding, so formattingHelper is set
    // by the time onBindViewHolder runs.
    BaseApp.getAppComponent().inject(this);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

    View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_bill, null);

    return new ViewHolder(itemLayout);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    final InvoiceItem item = items.get(position);

    // A new listener is set on each bind, so a recycled holder opens the item of its current
    // position. The final local captures that item.
    viewHolder.itemLayout.setOnClickListener(new SynchronizedOnClickListener() {
      @Override
      public void click(@NonNull View view) {
        IntentStarter.startExternalBrowser(view.getContext(), item.getPdfUrl());
      }
    });

    // Position 0 is treated as the preview entry regardless of its data. Its amount and print date
    // are not read.
    if (position != 0) {
      Date month = item.getPrintDate();

      viewHolder.txtViewTitle.setText(DateUtils.getMMMMyyyyString(month));

      // The integer amount and currency string are passed as-is to formatAmount. Scaling or
      // rounding happens there.
      int amount = items.get(position).getAmount().getAmount();
      String currency = items.get(position).getAmount().getCurrency();

      String formattedAmount = formattingHelper.formatAmount(amount, currency);

      viewHolder.txtViewAmount.setText(formattedAmount);
    } else {
      viewHolder.txtViewTitle.setText(R.string.bills_preview);
      viewHolder.txtViewAmount.setText("");
    }

    // With 3 items, only position 2 hides the separator. With a single item, position 0 is both
    // the preview row and the last row, so it has no separator.
    if (position == items.size() - 1) {
      viewHolder.separator.setVisibility(View.GONE);
    } else {
      // recycled holders may come from the last row
      viewHolder.separator.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
