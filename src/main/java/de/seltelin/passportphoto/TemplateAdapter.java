/*
 * Binds a list of PassportTemplate objects to rows inflated from a given layout, showing each
 * template's sample bitmap, key and display label. Rows are recycled: a new row gets a ViewHolder
 * stored as its tag, and a reused row gets its holder back from that tag. Because of this, the
 * findViewById lookups run once per inflated row. The drop-down list reuses the same row layout as
 * the closed view.
 */
package de.seltelin.passportphoto;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class TemplateAdapter extends ArrayAdapter<PassportTemplate> {
    private int layoutResId;
    private ArrayList<PassportTemplate> items;
    private LayoutInflater inflater;

    TemplateAdapter(Activity activity, int layoutResourceId, ArrayList<PassportTemplate> objects) {
      super(activity, layoutResourceId, objects);
      // getView reads templates from this reference directly rather than through getItem.
      items = objects;
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      layoutResId = layoutResourceId;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getView(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ViewHolder holder;
      if (row == null) {
        // attachToRoot is false: the parent only supplies layout params, and the AdapterView adds
        // the row itself.
        row = inflater.inflate(layoutResId, parent, false);
        holder = new ViewHolder();
        holder.thumbnail = (ImageView) row.findViewById(R.id.img);
        holder.nameView = (TextView) row.findViewById(R.id.TemplateListName);
        holder.sizeView = (TextView) row.findViewById(R.id.SizeString);
        row.setTag(holder);
      } else {
        holder = (ViewHolder) row.getTag();
      }
    
      // position must be a valid index into items.
      holder.thumbnail.setImageBitmap(items.get(position).sampleBitmap);
      holder.nameView.setText(items.get(position).getKey());
      holder.sizeView.setText(items.get(position).getDisplayLabel());
      return row;
    }
  }
