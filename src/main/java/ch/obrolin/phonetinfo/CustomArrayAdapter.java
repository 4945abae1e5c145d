/*
 * Binds a list of title/content rows into a RecyclerView. onCreateViewHolder inflates one row
 * layout and caches its two TextViews in a ViewHolder, and onBindViewHolder copies the item at the
 * position into them. getItemCount reads the same listItems, the one piece of shared state; it is
 * public, so callers may read, edit or swap it.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows a tab's rows: each title and content bound into R.layout.list_view. The tabs read and
 * set listItems directly, and replace it with setData.
 */
public class CustomArrayAdapter extends RecyclerView.Adapter<CustomArrayAdapter.ViewHolder> {

    public ArrayList<CustomDataStructure> listItems;
    private final LayoutInflater mInflater;

    public CustomArrayAdapter(Activity activity, ArrayList<CustomDataStructure> listItems) {
        this.mInflater = LayoutInflater.from(activity);
        this.listItems = listItems;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller decides when
     * the rows are redrawn.
     */
    public void setData(ArrayList<CustomDataStructure> listItems) {
        this.listItems = listItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(mInflater.inflate(R.layout.list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomDataStructure item = listItems.get(position);
        holder.titleTxt.setText(item.getTitle());
        holder.contentTxt.setText(item.getContent());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTxt;
        final TextView contentTxt;

        ViewHolder(View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.titleTxt);
            contentTxt = itemView.findViewById(R.id.contentTxt);
        }
    }
}
