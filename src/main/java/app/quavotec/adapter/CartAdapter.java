/*
 * Shows cart products in a RecyclerView, each row with a Base64-decoded image, name, price and
 * quantity text, and buttons to open, delete, raise or lower the item. The adapter edits the
 * product list it was given in place, so whoever passed that list sees every removal and quantity
 * change. Each edit is followed by a full refresh and a CallBack notification so the owner can
 * recompute totals. setCallBack must be called before any row is clicked.
 */
package app.quavotec.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.Product;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

    /**
     * Held by reference: the constructor stores the caller's list, and the deletions and quantity
     * edits below change that same list.
     */
    private ArrayList<Product> products;
    private CallBack callBack;

    class Holder extends RecyclerView.ViewHolder{

        private LinearLayout backgroundLayout;
        private ImageView image,btnDelete,btnMinus,btnAdd;
        private TextView tvOne,tvTwo,tvThree;

        public Holder(View itemView) {
            super(itemView);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.backgroundLayout);
            image = (ImageView) itemView.findViewById(R.id.image);
            btnDelete = (ImageView) itemView.findViewById(R.id.btnDelete);
            btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
            btnAdd = (ImageView) itemView.findViewById(R.id.btnAdd);
            tvOne = (TextView) itemView.findViewById(R.id.tvOne);
            tvTwo = (TextView) itemView.findViewById(R.id.tvTwo);
            tvThree = (TextView) itemView.findViewById(R.id.tvThree);
            // A row tap reports the holder's adapter position, read at click time, to the
            // callback.
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.onItemClick(getAdapterPosition());
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the shared list first, so by the time onDeleteProduct runs,
                    // getItemCount already reflects the deletion.
                    products.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    callBack.onDeleteProduct();
                }
            });
        }
    }

    public CartAdapter(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart,parent,false);
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The image is decoded from the product's Base64 string into a new Bitmap on every bind.
        byte[] decodedString = Base64.decode(products.get(position).getImageString(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        holder.image.setImageBitmap(decodedByte);
        holder.tvOne.setText(products.get(position).getName());
        holder.tvTwo.setText(products.get(position).getPriceOut());
        holder.tvThree.setText(products.get(position).getQuantity());
        holder.tvOne.setFocusable(true);
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is kept as a decimal string and parsed on each tap; at 100 it wraps
                // back to 1, so 99 becomes 100 and the next tap gives 1.
                if(Integer.parseInt(products.get(position).getQuantity()) == 100){
                    products.get(position).setQuantity("1");
                }else
                {
                    products.get(position).setQuantity("" + (Integer.parseInt(products.get(position).getQuantity()) + 1));
                }
                // The full refresh redraws the new quantity text, and onChangeQuantity then lets
                // the owner recompute the total.
                notifyDataSetChanged();
                callBack.onChangeQuantity();

            }
        });
        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors at 1: a quantity of 1 or lower is set to 1, and anything higher drops by
                // one, so 3 becomes 2.
                if(Integer.parseInt(products.get(position).getQuantity()) <= 1){
                    products.get(position).setQuantity("1");
                }else
                {
                    products.get(position).setQuantity(""+ (Integer.parseInt(products.get(position).getQuantity()) - 1));
                }
                notifyDataSetChanged();
                callBack.onChangeQuantity();
            }
        });

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Implemented by the list's owner; onDeleteProduct and onChangeQuantity fire only after the
     * list has already been changed.
     */
    public interface CallBack{
        void onItemClick(int position);
        void onChangeQuantity();
        void onDeleteProduct();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
