/*
 * Shows each product of one order in an item_history_detail row, reading name, unit price and
 * quantity straight from the list passed to the constructor. Having no click listener, the adapter
 * only displays. Products built by HistoryTask carry rounded text: a line of 2.0 units at 1.5
 * shows price 2 and quantity 2.
 */
package app.quavotec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.Product;

import java.util.ArrayList;

/**
 * Lists the products of one past order: name, price and quantity. Rows are not clickable.
 */
public class HistoryDetailAdapter extends RecyclerView.Adapter<HistoryDetailAdapter.ViewHolder> {

    private ArrayList<Product> products;

    public HistoryDetailAdapter(ArrayList<Product> products) {
        this.products = products;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPrice, tvQuantity;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = products.get(position);
        holder.tvName.setText(product.getName());
        // These fields are Strings, so setText shows a value such as "3" as is instead of treating
        // it as a resource id.
        holder.tvPrice.setText(product.getPriceOut());
        holder.tvQuantity.setText(product.getQuantity());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
