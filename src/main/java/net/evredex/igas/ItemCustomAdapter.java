/*
 * Feeds a list of Item objects to a list or spinner as rows of item_custom_layout, showing each
 * item's id and its description. The same builder serves the closed view and the drop-down. A
 * ViewHolder stored in the row's tag lets a recycled row reuse its two TextViews without looking
 * them up again.
 */
package net.evredex.igas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemCustomAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<Item> objects;

    public ItemCustomAdapter(Context context, ArrayList<Item> objects) {
        super();

        inflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    /**
     * Get elements count
     *
     */
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return this.objects==null ? 0 : objects.size();
    }

    /**
     * Get elements item
     *
     */
    public Item getItem(int position) {
        return this.objects.get(position);
    }

    /**
     * Get elements id
     *
     */
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, then tagged with its holder so later calls with this
            // recycled view skip findViewById.
            view = this.inflater.inflate(R.layout.item_custom_layout, null);

            holder.textView1 = (TextView) view.findViewById(R.id.textItemId);
            holder.textView2 = (TextView) view.findViewById(R.id.textItemDescription);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.textView1.setText(objects.get(position).getId());
        // The description is hidden when it equals the id. Setting it to empty, not skipping it,
        // stops a recycled row from keeping the previous item's text.
        if(!objects.get(position).getId().equals(objects.get(position).getDescription())){
            holder.textView2.setText(objects.get(position).getDescription());
        }else{
            holder.textView2.setText("");
        }

        return view;
    }

    /**
     * Holds the two TextViews of one row; textView1 shows the id and textView2 shows the
     * description.
     */
    private class ViewHolder {

        TextView textView1;
        TextView textView2;

    }


}
