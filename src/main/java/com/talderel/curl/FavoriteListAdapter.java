/*
 * Adapts a list of Favorite objects to list rows, filling each row's number view with the
 * favorite's id and its name view with the favorite's name.
 */
package com.talderel.curl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gulzartech.namazfull.R;

import java.util.ArrayList;

public class FavoriteListAdapter extends ArrayAdapter<Favorite>{

    Context context;
    ArrayList<Favorite> favorites;
    int layoutResId;

    public FavoriteListAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<Favorite> favorites){
            super(context, layoutResourceId, textViewResourceId, favorites);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.favorites = favorites;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated from layoutResId on every call; passing parent with attachToRoot
        // false gives it the parent's layout params without adding it to the parent.
        view = inflator.inflate(this.layoutResId, parent, false);

        TextView pageNumView = (TextView) view.findViewById(R.id.indexPageNum);
        TextView pageNameView= (TextView)view.findViewById(R.id.indexPageName);
        // getId() is unboxed here, so a favorite with a null id throws NullPointerException.
        pageNumView.setText(Integer.toString(favorites.get(position).getId()));
        pageNameView.setText(favorites.get(position).getName());
        return view;
    }
}
