/*
 * Adapts a list of JSON page entries to index rows that show a page number, a page name and an
 * icon. Each entry supplies pageNum, pageName and an optional pageIcon, and defaultIcon is used
 * when pageIcon is missing or empty. The iconOnRight flag chooses the icon's side and rearranges
 * the name and number views to match. The icon file name becomes a drawable resource id by
 * dropping its extension.
 */
package com.talderel.curl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gulzartech.namazfull.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PageIndexAdapter extends ArrayAdapter<JSONObject>{

    Context context;
    ArrayList<JSONObject> pages;
    boolean iconOnRight;
    String defaultIcon;
    int layoutResId;

    public PageIndexAdapter(Context context, int layoutResourceId, int textViewResourceId, boolean iconOnRight, ArrayList<JSONObject> pages, String defaultIcon) {
            super(context, layoutResourceId, textViewResourceId, pages);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.iconOnRight = iconOnRight;
            this.defaultIcon = defaultIcon;
            this.pages = pages;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(this.layoutResId, parent, false);
            String iconFileArr[];
            String iconFileName = "";

            TextView pageNumView = (TextView) view.findViewById(R.id.indexPageNum);
            TextView pageNameView= (TextView)view.findViewById(R.id.indexPageName);
            ImageView icon = (ImageView) view.findViewById(R.id.imgIcon);

            // These casts require the row's views to sit in a RelativeLayout; the params are
            // edited in place, and the name and number params are set back on their views below.
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)pageNameView.getLayoutParams();
            RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams)pageNumView.getLayoutParams();
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)icon.getLayoutParams();

            if(iconOnRight == true){
                // The icon is pinned to the right edge with the name to its left; passing 0 to
                // addRule clears ALIGN_PARENT_RIGHT on the number.
                nameParams.addRule(RelativeLayout.LEFT_OF, R.id.imgIcon);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                numParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                try {
                    // The 15-pixel gap between name and icon is added only when an icon will be
                    // shown, either this entry's non-empty pageIcon or a non-empty defaultIcon.
                    if((pages.get(position).has("pageIcon") && pages.get(position).getString("pageIcon").length() > 0) || defaultIcon.length() > 0){
                        nameParams.setMargins(0, 0, 15, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                // Mirror arrangement: the icon's right alignment is cleared, the name follows the
                // icon, and the number moves to the right edge.
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.imgIcon);
                numParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                try {
                    if((pages.get(position).has("pageIcon") && pages.get(position).getString("pageIcon").length() > 0) || defaultIcon.length() > 0){
                        nameParams.setMargins(15, 0, 0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            pageNameView.setLayoutParams(nameParams);
            pageNumView.setLayoutParams(numParams);

            try {
            	//If there is an icon available use it.
                if(pages.get(position).has("pageIcon") && pages.get(position).getString("pageIcon").length() > 0){
                    iconFileName = pages.get(position).getString("pageIcon");
                } 
                //If not, use a default one.
                else if(defaultIcon.length() > 0){
                    iconFileName = defaultIcon;
                }

                // Resource names carry no extension, so for "star.png" the split gives ["star",
                // "png"] and only "star" is looked up.
                iconFileArr = iconFileName.split("\\.");

                // getIdentifier returns 0 when no drawable of that name exists in this package.
                int iconId = context.getResources().getIdentifier(iconFileArr[0], "drawable", context.getPackageName());
                // A missing pageNum or pageName throws JSONException, which is caught below; the
                // row is still returned, with any view not yet set left as inflated.
                pageNumView.setText(pages.get(position).getString("pageNum"));
                pageNameView.setText(pages.get(position).getString("pageName"));
                icon.setImageResource(iconId);

            } catch (JSONException e) {
                    e.printStackTrace();
            }

            return view;
    }
}
