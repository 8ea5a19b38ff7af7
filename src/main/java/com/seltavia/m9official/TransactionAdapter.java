/*
 * Binds a list of Transaction records to transaction_card rows in a RecyclerView. Each row's
 * colour and label come from the transaction type, and the stored timestamp string is split into a
 * date and a time. The adapter keeps the caller's list rather than a copy.
 */
package com.seltavia.m9official;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {
    private Context context;

    private List<Transaction> transactionList;
    /**
     * Overwritten on every bind, so it holds only the last bound row and carries no state between
     * rows.
     */
    private Transaction transaction;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView transactionDate, transactionTime, beerType, beerAmount;

        public MyViewHolder(View view) {
            super(view);
            transactionDate = view.findViewById(R.id.transactionDate);
            transactionTime = view.findViewById(R.id.transactionTime);
            beerType = view.findViewById(R.id.beerType);
            beerAmount = view.findViewById(R.id.beerAmount);
        }
    }


    public TransactionAdapter(Context context,List<Transaction> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Colours are looked up with the constructor's context, which must stay valid while the
        // list is shown.
        transaction = transactionList.get(position);
        int purchaseColor = ContextCompat.getColor(context , R.color.purchase);
        int withdrawColor = ContextCompat.getColor(context, R.color.withdraw);

        // Purchases use the purchase colour. Withdrawals and expiries share the withdraw colour,
        // and expiries also get an "(Expired)" suffix on the beer type.
        if (transaction.getType().equals("Purchase")) {
            holder.beerType.setTextColor(purchaseColor);
            holder.beerAmount.setTextColor(purchaseColor);
            holder.beerType.setText(transaction.getBeerType());
        } else if (transaction.getType().equals("Withdrawal")) {
            holder.beerType.setTextColor(withdrawColor);
            holder.beerAmount.setTextColor(withdrawColor);
            holder.beerType.setText(transaction.getBeerType());
        } else if (transaction.getType().equals("Expired")) {
            holder.beerType.setTextColor(withdrawColor);
            holder.beerAmount.setTextColor(withdrawColor);
            holder.beerType.setText(transaction.getBeerType() + " (Expired)");
        }

        // The X pattern reads the zone in the stored string, and both formatters below use the
        // device's default zone. So a UTC stamp ending in Z is shown as local date and time, and
        // the date can shift to the next or previous day.
        SimpleDateFormat ldf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
        try {
            Date d = ldf.parse(transaction.getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(d);
            holder.transactionDate.setText(date);

            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
            String time = sdf1.format(d);
            holder.transactionTime.setText(time);

        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the date and time fields are not
            // set in this bind.
            e.printStackTrace();
        }
        // Runs outside the try, so the quantity is set even when the timestamp could not be
        // parsed.
        holder.beerAmount.setText("Quantity : " + transaction.getBeerAmount().toString());
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }
}
