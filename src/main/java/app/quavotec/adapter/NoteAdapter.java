/*
 * Renders each note's content as HTML-styled text in an item_note row and reports taps by adapter
 * position. The list given to the constructor is used as is, so the owner must notify the adapter
 * after changing it. setCallback has to be called before the first tap.
 */
package app.quavotec.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavotec.R;
import app.quavotec.model.Note;

import java.util.ArrayList;

/**
 * Shows each note's HTML content as styled text. Tapping a note reports its position to the
 * callback.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private ArrayList<Note> notes;
    private Callback callback;

    public NoteAdapter(ArrayList<Note> notes) {
        this.notes = notes;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken when tapped, so it matches the notes list after
                    // inserts or removals.
                    callback.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Html.fromHtml turns markup such as <b>bold</b> into styled spans, and plain newlines
        // collapse as in HTML, so line breaks need <br> or <p>.
        holder.tvContent.setText(Html.fromHtml(notes.get(position).getContent()));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public interface Callback {
        void onItemClick(int position);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
