/*
 * Binds each category's name into an item_category row, using the list given to the constructor
 * directly as the data source. Each row's click listener is attached once when its holder is
 * created and asks for the holder's adapter position at tap time, so recycled rows report the
 * right index. setCallBack has to be called before the first tap.
 */
package app.quavotec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.Category;

import java.util.ArrayList;

/**
 * Lists category names. Tapping a row reports its position to the callback.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Held by reference, so the caller's later changes show only after the caller notifies this
     * adapter.
     */
    private ArrayList<Category> categories;
    private CallBack callBack;

    public CategoryAdapter(ArrayList<Category> categories) {
        this.categories = categories;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when tapped, not at bind time; it can be -1
                    // (NO_POSITION) while a removal or data change is still pending.
                    callBack.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface CallBack {
        void onItemClick(int position);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
