/*
 * Shows one promotion banner for each entry of the promotion_link_array string array, and tapping
 * a banner opens that entry's link with whatever app handles ACTION_VIEW. Banner images come from
 * drawables named promotion_ plus the position, so link i is paired with the image promotion_i.
 */
package com.valdario.sequin.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdario.sequin.R;
import com.valdario.sequin.helpers.GlideApp;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String[] links;
    private Context mContext;

    public PromotionAdapter(Context context) {
        this.mContext = context;
        // The array length sets the item count, and its index lines up with the row position.
        links = mContext.getResources().getStringArray(R.array.promotion_link_array);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the layout
        View itemView = inflater.inflate(R.layout.promo_item, parent, false);
        // The root of promo_item must be a ConstraintLayout, or this cast throws.
        return new ViewHolderItem((ConstraintLayout) itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolderItem holder = (ViewHolderItem)viewHolder;

        final ConstraintLayout layout = holder.itemView.findViewById(R.id.rootItem);

        final ImageView mainImg = holder.itemView.findViewById(R.id.main_promo_img);

        // getIdentifier returns 0 when no drawable is named promotion_ plus this position.
        int resID = mContext.getResources().getIdentifier("promotion_"+position, "drawable", mContext.getPackageName());
        try {
            GlideApp.with(mContext)
                    .load(resID)
                    .into(mainImg);
        } catch (Exception | OutOfMemoryError e) {
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and picks the link with the same
                // index.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(links[position]));
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {
         ConstraintLayout mLayout;

         public ViewHolderItem(ConstraintLayout v) {
            super(v);
            mLayout = v;
        }
    }

    @Override
    public int getItemCount() {
        return links.length;
    }
}
