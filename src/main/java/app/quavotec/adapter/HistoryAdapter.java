/*
 * Fills each item_history row with a past order's name, date and total, reading from the list
 * handed to the constructor. Click listeners are wired once per holder and report the holder's
 * current adapter position, which indexes that same list. setCallBack has to be called before the
 * first tap.
 */
package app.quavotec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.History;

import java.util.ArrayList;

/**
 * Lists past orders by name, date and price. Tapping a row reports its position to the callback.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private ArrayList<History> histories;
    private CallBack callBack;

    public HistoryAdapter(ArrayList<History> histories) {
        this.histories = histories;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder, so binding a recycled row only sets text.
         */
        private TextView tvName, tvDate, tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken at tap time, so it stays right after rows are inserted
                    // or removed; it can be -1 while a change is pending.
                    callBack.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        History history = histories.get(position);
        holder.tvName.setText(history.getName());
        holder.tvDate.setText(history.getDate());
        // The price is already whole-number text, since HistoryTask rounds each order total before
        // building the History.
        holder.tvPrice.setText(history.getPrice());
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    public interface CallBack {
        void onItemClick(int position);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
