/*
 * Lists promotions as image rows in a RecyclerView, taking each image from the drawable resource
 * id that the Promotion returns. A tap on an image is reported to a single CallBack with the row's
 * adapter position. The list passed to the constructor is kept by reference and only read.
 */
package app.quavotec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.Promotion;

import java.util.ArrayList;

public class PromotionAdapter  extends RecyclerView.Adapter<PromotionAdapter.ViewHolder>{

    private CallBack callBack;

    public PromotionAdapter(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
    }

    ArrayList<Promotion> promotions;

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView tvPrice;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            // The position is read at click time through getAdapterPosition; setCallBack has to be
            // called before any tap.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getImage is used directly as a resource id, so it must name a drawable in this app.
        holder.image.setImageResource(promotions.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    public interface CallBack{
        void onItemClick(int position);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
