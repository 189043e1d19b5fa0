/*
 * Shows the promo images as a RecyclerView list, one row for each group of three entries in the
 * shared Constants sequin_promo list, and marks the row saved for the front or back side. Each row
 * loads the drawable sequin_promo_ plus three times its position. A tap sends that image index and
 * category 5 to PromoItemsActivity and clears any stored present flag for it in the LOCK
 * preferences. The marked row, checkID, starts from the SEQUIN_DATA preferences and moves through
 * updateItem, and recycled rows have their Glide load cleared.
 */
package com.valdario.sequin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valdario.sequin.R;
import com.valdario.sequin.activity.PromoItemsActivity;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;

import java.util.ArrayList;

public class PromoItemAdapter extends RecyclerView.Adapter<PromoItemAdapter.ViewHolder> {

    private Context mContext;
    private PromoItemsActivity promoActivity;
    /**
     * Holds the singleton's list itself, not a copy, and only its size is read here.
     */
    private ArrayList<Integer> mThumbIds;
    private int checkID;
    /**
     * True selects the front preference keys, false the back ones.
     */
    private boolean side;
    private RotateAnimation rotate;

    public PromoItemAdapter(Context c, PromoItemsActivity promoItemsActivity, boolean side) {
        mContext = c;
        this.promoActivity = promoItemsActivity;
        if(Constants.getInstance() != null)
            mThumbIds = Constants.getInstance().sequin_promo;
        else
            mThumbIds = new ArrayList<>();
        this.side = side;
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(5000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        // A row is marked only when this side's saved category is 5. The saved image index
        // becomes a row (index 7 gives row 2); otherwise -1 marks no row.
        SharedPreferences sharedPreference = mContext.getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);
        if(side) {
            if(sharedPreference.getInt("CategoryFront", 1) != 5) {
                checkID = -1;
            } else {
                checkID = sharedPreference.getInt("ImageIndexFront", 0) / 3;
            }
        } else {
            if(sharedPreference.getInt("CategoryBack", 1) != 5) {
                checkID = -1;
            } else {
                checkID = sharedPreference.getInt("ImageIndexBack", 3) / 3;
            }
        }
    }

    @Override
    public final PromoItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.colors_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull final ViewHolder holder) {
        super.onViewRecycled(holder);
        clearAdapter(holder);
    }

    protected void clearAdapter(PromoItemAdapter.ViewHolder holder) {
        try {
            GlideApp.with(mContext).clear((View) holder.view.findViewById(R.id.image));
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        ImageView selectedkLayout = holder.view.findViewById(R.id.image);
        ImageView itemSelected = holder.view.findViewById(R.id.image_selected);
        final SharedPreferences sharedPrefLock = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorLock = sharedPrefLock.edit();
        try {
            if (selectedkLayout != null) {
                selectedkLayout.setVisibility(View.VISIBLE);
                Resources res = mContext.getResources();
                // Row 2 uses image index 6, the first entry of its group, which loads the drawable
                // sequin_promo_6.
                int res_id = position * 3;
                int resID = res.getIdentifier("sequin_promo_" + res_id, "drawable", mContext.getPackageName());
                GlideApp.with(mContext)
                        .load(resID)
                        .thumbnail(0.2f)
                        .into(selectedkLayout);
                // Read once at bind time, so the listener acts on the flag as it stood when the
                // row was bound.
                final boolean present = sharedPrefLock.getBoolean("sequin_promo_"+res_id+"_present", false);
                selectedkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the same index as res_id, with category 5, the category the
                        // constructor checks before marking a row.
                        promoActivity.itemClicked(position*3, 5);
                        if(present) {
                            editorLock.putBoolean("sequin_promo_"+position*3+"_present", false);
                            editorLock.apply();
                        }
                    }
                });
            }

            if(itemSelected != null) {
                // Unmarked rows hide the overlay explicitly, because a recycled view may still
                // show it from an earlier row.
                if(checkID == position) {
                    itemSelected.setVisibility(View.VISIBLE);
                    itemSelected.startAnimation(rotate);
                } else {
                    itemSelected.setVisibility(View.GONE);
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        editorLock.apply();
    }

    /**
     * Redraws the new row and the previously marked one. checkID changes after both notifications,
     * but RecyclerView rebinds the rows later, so the rebinds already see the new value.
     */
    public void updateItem(int position) {
        if(checkID != position) {
            notifyItemChanged(position);
            notifyItemChanged(checkID);
            checkID = position;
        }
    }

    @Override
    public int getItemCount() {
        // Integer division drops any leftover entries: 10 entries give 3 rows.
        if(mThumbIds.size() > 0)
            return mThumbIds.size() / 3;
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
