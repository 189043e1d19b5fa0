/*
 * Fills a RecyclerView with one tappable image per entry of the languages string array and marks
 * the row at currentLanguage with a spinning overlay. Each bound row resolves a drawable named
 * lang_ plus its position and loads it through Glide. A tap reports the position to the hosting
 * LanguageActivity, then redraws the old and new rows so that only one overlay shows. The context
 * passed in must be that LanguageActivity, because the click handler casts it.
 */
package com.valdario.sequin.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valdario.sequin.R;
import com.valdario.sequin.activity.LanguageActivity;
import com.valdario.sequin.helpers.GlideApp;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private String[] languages;
    /**
     * Position of the marked row: each bind compares its position with it, and the click handler
     * moves it.
     */
    private int currentLanguage;
    private Context mContext;
    /**
     * One animation object is built once and shared by every marked row.
     */
    private RotateAnimation rotate;

    public LanguageAdapter(Context context, int currentLanguage) {
        this.mContext = context;
        this.currentLanguage = currentLanguage;
        // Only the array's length is used, as the item count; its strings are not read here.
        languages = mContext.getResources().getStringArray(R.array.languages);
        // The 0.5 relative pivots spin the view about its own centre, one full turn every 5000 ms
        // at even speed, repeating without end.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(5000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.colors_item, parent, false);
        return new ViewHolder(constraintLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row layout may lack either view, so each one is null-checked before use.
        ImageView languageImage = holder.mLayout.findViewById(R.id.image);
        ImageView itemSelected = holder.mLayout.findViewById(R.id.image_selected);
        try {
            // Rows are recycled, so unmarked rows must hide the overlay explicitly, or a reused
            // view would keep the overlay of an earlier row.
            if (currentLanguage == position) {
                if(itemSelected != null) {
                    itemSelected.setVisibility(View.VISIBLE);
                    itemSelected.startAnimation(rotate);
                }
            } else {
                if(itemSelected != null)
                    itemSelected.setVisibility(View.GONE);
            }
            if(languageImage != null) {
                // Position 3 resolves the drawable lang_3; getIdentifier returns 0 when no
                // drawable has that name.
                int resID = mContext.getResources().getIdentifier("lang_" + String.valueOf(position), "drawable", mContext.getPackageName());
                GlideApp.with(mContext)
                        .load(resID)
                        .thumbnail(0.2f)
                        .into(languageImage);

                // A final copy of the position lets the anonymous listener capture it.
                final int currentPosition = position;
                languageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LanguageActivity) mContext).setLanguage(currentPosition);
                        // Tapping the row that is already marked still calls setLanguage but skips
                        // the redraw. Going from 1 to 4, currentLanguage becomes 4 first, so
                        // rebinding row 4 shows the overlay and rebinding row 1 hides it.
                        if (currentLanguage != currentPosition) {
                            int prevCheck = currentLanguage;
                            currentLanguage = currentPosition;
                            notifyItemChanged(currentLanguage);
                            notifyItemChanged(prevCheck);
                        }
                    }
                });
            }

        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout mLayout;

        private ViewHolder(ConstraintLayout v) {
            super(v);
            mLayout = v;
        }
    }
}
