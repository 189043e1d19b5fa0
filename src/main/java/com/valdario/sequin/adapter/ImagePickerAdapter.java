/*
 * Shows a grid of images from the shared images list, one item per three entries, so item p uses
 * index p*3. The ring position comes from ImageIndexFront or ImageIndexBack in "SEQUIN_DATA" when
 * the saved category is 4. Lock and "_present" flags use "LOCK" keys prefixed "sequin_image_".
 * Clicks go to ImagePickerActivity with category 4. updateItem moves the ring, and recycling
 * clears Glide loads.
 */
package com.valdario.sequin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valdario.sequin.R;
import com.valdario.sequin.activity.ImagePickerActivity;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;

import java.util.ArrayList;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only its size is read; the item count is size/3.
     */
    private ArrayList<Integer> mThumbIds;
    private ImagePickerActivity imageActivity;
    private boolean side;
    /**
     * Shared looping rotation for the selection ring, one turn per 5000 ms about the centre.
     */
    private RotateAnimation rotate;
    /**
     * Private here, unlike in the color adapters. Holds the ringed position, or -1 when this
     * side's category is not 4.
     */
    private int checkID;

    public ImagePickerAdapter(Context context, ImagePickerActivity activity, boolean isFront) {
        mContext = context;
        imageActivity = activity;

        if (Constants.getInstance() != null) {
            mThumbIds = Constants.getInstance().images;
        } else {
            mThumbIds = new ArrayList<>();
        }

        side = isFront;
        rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(5000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        SharedPreferences sp = mContext.getSharedPreferences("SEQUIN_DATA", Context.MODE_PRIVATE);

        // Divides by 3, not 5. A stored ImageIndexBack of 7 gives item 7/3 = 2. The back index
        // defaults to 3, which is item 1.
        if (isFront) {
            if (sp.getInt("CategoryFront", 1) != 4) {
                checkID = -1;
            } else {
                checkID = sp.getInt("ImageIndexFront", 0) / 3;
            }
        } else {
            if (sp.getInt("CategoryBack", 1) != 4) {
                checkID = -1;
            } else {
                checkID = sp.getInt("ImageIndexBack", 3) / 3;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.colors_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Cancels any in-flight Glide request before the holder is reused.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        clearAdapter(holder);
    }

    /**
     * Ignores every Exception and OutOfMemoryError so recycling carries on.
     */
    protected void clearAdapter(ViewHolder holder) {
        try {
            GlideApp.with(mContext).clear((View) holder.view.findViewById(R.id.image));
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ImageView img = holder.view.findViewById(R.id.image);
        ImageView imageSelected = holder.view.findViewById(R.id.image_selected);
        final ImageView presentImg = holder.view.findViewById(R.id.presentImg);
        ImageView isLockedImg = holder.view.findViewById(R.id.isLockedImg);

        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        // Stride 3: position 5 gives index 15 and key "sequin_image_15". Missing keys count as
        // locked.
        final int realPosition = position * 3;
        final boolean isLocked = sharedPreferences.getBoolean("sequin_image_" + realPosition, true);

        try {
            // A locked item hides its image, badge and ring and drops the old listener, so reused
            // views stay unclickable.
            if (isLocked) {
                if (isLockedImg != null)
                    isLockedImg.setVisibility(View.VISIBLE);
                if (img != null) {
                    img.setOnClickListener(null);
                    img.setVisibility(View.INVISIBLE);
                }
                if (presentImg != null) {
                    presentImg.setVisibility(View.INVISIBLE);
                }
                if (imageSelected != null) {
                    imageSelected.setVisibility(View.INVISIBLE);
                }
            } else {
                if (isLockedImg != null)
                    isLockedImg.setVisibility(View.INVISIBLE);
                if (img != null) {
                    img.setVisibility(View.VISIBLE);
                    // The drawable is looked up by name; a missing one resolves to id 0.
                    final int resID = mContext.getResources().getIdentifier("sequin_image_" + String.valueOf(realPosition), "drawable", mContext.getPackageName());

                    GlideApp.with(mContext)
                            .load(resID)
                            .thumbnail(0.2f)
                            .into(img);
                    // Read once per bind; the click uses this captured value to decide whether to
                    // clear the flag.
                    final boolean present = sharedPreferences.getBoolean("sequin_image_" + realPosition + "_present", false);
                    if (presentImg != null) {
                        if (present) {
                            presentImg.setVisibility(View.VISIBLE);
                        } else {
                            presentImg.setVisibility(View.INVISIBLE);
                        }
                    }
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports index position*3 and category 4, the value the constructor
                            // checks.
                            imageActivity.itemClicked(position * 3, 4);
                            if (present) {
                                prefsEditor.putBoolean("sequin_image_" + position * 3 + "_present", false);
                                prefsEditor.apply();
                            }
                        }
                    });
                }
                if (imageSelected != null) {
                    // The ring shows and spins only for checkID.
                    if (checkID == position) {
                        imageSelected.setVisibility(View.VISIBLE);
                        imageSelected.startAnimation(rotate);
                    } else {
                        imageSelected.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        prefsEditor.apply();
    }

    /**
     * Notifies both rows; their rebinds happen later and read the updated checkID.
     */
    public void updateItem(int position) {
        if (checkID != position) {
            notifyItemChanged(position);
            notifyItemChanged(checkID);
            checkID = position;
        }
    }

    /**
     * With 8 images this gives 8/3 = 2 items; an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        if (mThumbIds.size() > 0) {
            return mThumbIds.size()/3;
        } else {
            return 0;
        }
    }

    /**
     * Always 0, whatever the position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the root view; children are found during each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        private ViewHolder(View v) {
            super(v);
            view = v;
        }
    }
}
