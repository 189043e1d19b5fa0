/*
 * Shows a grid of color swatches in a RecyclerView. Each item stands for a block of five entries
 * in the shared colors list, so item p uses index p*5 for its lock flags, drawable name and click
 * callback. The constructor reads the saved category and color index from "SEQUIN_DATA" to decide
 * which item gets the spinning selection ring. onBindViewHolder reads per-item flags from "LOCK",
 * loads the drawable with Glide, and sends clicks to ColorChooseActivity with category 1.
 * updateItem moves the ring, and recycling cancels pending Glide loads.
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
import com.valdario.sequin.activity.ColorChooseActivity;
import com.valdario.sequin.helpers.Constants;
import com.valdario.sequin.helpers.GlideApp;

import java.util.ArrayList;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only the size of this list is used here; getItemCount divides it by 5.
     */
    private ArrayList<Integer> mThumbIds;
    private ColorChooseActivity colorActivity;
    private boolean side;
    /**
     * One animation object is shared by every bound ring. It turns a full circle around the view
     * centre every 5000 ms and repeats forever.
     */
    private RotateAnimation rotate;
    /**
     * Holds the adapter position that shows the ring, or -1 when the saved category for this side
     * is not 1.
     */
    public int checkID;

    public ColorPickerAdapter(Context context, ColorChooseActivity activity, boolean isFront) {
        mContext = context;
        colorActivity = activity;

        // With no Constants instance the list is empty, so the grid shows no items.
        if (Constants.getInstance() != null) {
            mThumbIds = Constants.getInstance().colors;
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

        // Integer division maps the stored list index to an item: a ColorIndexFront of 12 gives
        // 12/5 = 2. With nothing saved, the category defaults to 1, so the front ring sits on item
        // 0 and the back ring on item 1 (default 5/5).
        if (isFront) {
            if (sp.getInt("CategoryFront", 1) != 1) {
                checkID = -1;
            } else {
                checkID = sp.getInt("ColorIndexFront", 0) / 5;
            }
        } else {
            if (sp.getInt("CategoryBack", 1) != 1) {
                checkID = -1;
            } else {
                checkID = sp.getInt("ColorIndexBack", 5) / 5;
            }
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.colors_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Cancels the Glide request on the recycled view so a late load cannot land in the view after
     * it is rebound.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        clearAdapter(holder);
    }

    /**
     * Swallows every Exception and OutOfMemoryError, so a failed clear never interrupts recycling.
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

        // A new editor is made on each bind, and apply runs at the end even when nothing was
        // written.
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        // Position 3 gives index 15 and key "sequin_color_15". A missing key counts as locked.
        final int realPosition = position * 5;
        final boolean isLocked = sharedPreferences.getBoolean("sequin_color_" + realPosition, true);

        try {
            // The listener is removed so a recycled view keeps no click handler from an earlier
            // unlocked bind.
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
                    // getIdentifier returns 0 when no drawable has this name.
                    final int resID = mContext.getResources().getIdentifier("sequin_color_" + String.valueOf(realPosition), "drawable", mContext.getPackageName());
                    GlideApp.with(mContext)
                            .load(resID)
                            .thumbnail(0.2f)
                            .into(img);
                    // The flag is read once at bind time. The click below tests this captured
                    // value, so clearing it in prefs only changes the badge after the next rebind.
                    final boolean present = sharedPreferences.getBoolean("sequin_color_" + realPosition + "_present", false);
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
                            // Sends the list index (position*5) and 1, the same category number
                            // the constructor compares with.
                            colorActivity.itemClicked(position * 5, 1);
                            if (present) {
                                prefsEditor.putBoolean("sequin_color_" + position * 5 + "_present", false);
                                prefsEditor.apply();
                            }
                        }
                    });
                }
                if (imageSelected != null) {
                    // Only the checkID item shows the ring; other unlocked items use GONE, and
                    // locked items use INVISIBLE above.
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
     * Refreshes both the old and the new position. The rebinds run in a later layout pass, after
     * checkID holds the new value, so the old ring hides and the new one shows.
     */
    public void updateItem(int position) {
        if (checkID != position) {
            notifyItemChanged(position);
            notifyItemChanged(checkID);
            checkID = position;
        }
    }

    /**
     * With 23 colors this gives 4 items; the leftover 3 entries get no item.
     */
    @Override
    public int getItemCount() {
        if (mThumbIds.size() > 0) {
            return mThumbIds.size()/5;
        } else {
            return 0;
        }
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps only the root view; child views are looked up on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        private ViewHolder(View v) {
            super(v);
            view = v;
        }
    }
}
