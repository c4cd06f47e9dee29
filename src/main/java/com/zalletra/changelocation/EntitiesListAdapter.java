/*
 * Binds entity members to grid cells showing name, image, an optional partner badge and the
 * distance from the device, ordered nearest first. The constructor and setEntities both call
 * sortEntities, which computes each item's distance from the last known location and sorts the
 * adapter's list. When no location is cached yet, the constructor requests one, then re-sorts and
 * refreshes once it arrives. Taps are forwarded to an optional OnEntityClick listener with the
 * item bound to that cell.
 */
package com.zalletra.changelocation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.CFLocation;
import com.renleren.common.utils.ImageUtils;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.zalletra.R;
import com.zalletra.app.AppObservables;
import com.zalletra.app.BaseApp;
import com.zalletra.common.LocationManager;
import com.zalletra.concierge.utils.Utils;
import com.zalletra.entity.EntityMember;

import java.util.ArrayList;
import java.util.List;

public class EntitiesListAdapter extends ArrayAdapter<EntitiesListAdapter.EntityItem> {
    /**
     * Read by getCount and sortEntities; getItem and sort use the list ArrayAdapter keeps, which
     * is this same list after the constructor but a separate copy after setEntities, holding the
     * same items.
     */
    private List<EntityItem> entities;
    private LayoutInflater inflater;
    private Drawable partnerDrawable;
    private String mFallbackImage;
    /**
     * May be null until the location task completes; sorting and the distance label both depend on
     * it.
     */
    private Location currentLocation;

    public EntitiesListAdapter(final Context context, final String fallbackImage, ArrayList<EntityItem> entities) {
        super(context, 0, entities);

        this.entities = entities;

        currentLocation = LocationManager.getManager().getLastLocation();
        if (currentLocation == null) {
            // Fallback when no location is cached: the sortEntities call at the end of the
            // constructor then returns without sorting, and this callback repeats it once a
            // location is known.
            LocationManager.getManager().getLastLocationTask().onSuccess(task -> {
                currentLocation = task.getResult();
                sortEntities();
                notifyDataSetChanged();
                return null;
            });
        }
        sortEntities();

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        partnerDrawable = ImageUtils.tint(context, R.drawable.iconpartner, AppObservables.mainColor());
        mFallbackImage = fallbackImage;
    }

    @Override public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @NonNull @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        // A fresh holder is filled only when a new view is inflated; recycled views reuse the
        // holder stored in their tag, and this one is then discarded.
        final Holder holder = new Holder();
        final EntityItem entityItem = getItem(position);

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.entity_grid_item, parent, false);
            holder.tv = view.findViewById(R.id.txtNameLocation);
            holder.imgPartner = view.findViewById(R.id.imgIcoPartner);
            holder.txtPartner = view.findViewById(R.id.txtPartner);
            holder.img = view.findViewById(R.id.imgLocation);
            holder.gridItem = view.findViewById(R.id.frmGridItem);
            holder.distance = view.findViewById(R.id.distance_view);

            holder.tv.setTextColor(BaseApp.theme().colorOverImage());
            holder.txtPartner.setTextColor(AppObservables.mainColor());
            holder.distance.setTextColor(BaseApp.theme().colorOverImage());
            holder.distance.setTextSize(14);

            view.setTag(holder);
        }

        Holder viewHolder = (Holder)view.getTag();
        viewHolder.tv.setText(entityItem.name);
        UIL.displayImage(entityItem.imageURL != null ? entityItem.imageURL : mFallbackImage, viewHolder.img);
        if (entityItem.isPartner) {
            viewHolder.imgPartner.setVisibility(View.VISIBLE);
            viewHolder.txtPartner.setVisibility(View.VISIBLE);
            viewHolder.imgPartner.setImageDrawable(partnerDrawable);
            viewHolder.txtPartner.setText("Official Partner".toUpperCase());
        } else {
            viewHolder.imgPartner.setVisibility(View.GONE);
            viewHolder.txtPartner.setVisibility(View.GONE);
        }
        setDistance(viewHolder.distance, entityItem);

        // Reattached on every bind so a recycled view reports the item now at its position;
        // mListener is read at click time, so a listener set later still applies.
        view.setOnClickListener(v -> {
            if (mListener != null) mListener.onEntityClicked(entityItem);
        });

        return view;
    }

    private void setDistance(TextView distance, EntityItem entityItem) {
        // The label is hidden unless both the device and the item have a location.
        if (currentLocation == null || entityItem.location == null) {
            distance.setVisibility(View.GONE);
        } else {
            Log.d("EntitiesAdapter", "Current location: " + currentLocation);

            distance.setVisibility(View.VISIBLE);
            distance.setText(Utils.distanceToText(entityItem.lastCalculatedDistance));

            BitmapDrawable mapAnchor = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.map_pin);
            if (mapAnchor != null) {
                // setCompoundDrawables uses the drawable's bounds as given, so the pin is sized
                // here to 10 by 13 dp.
                mapAnchor.setBounds(0, 0, ScalarExtensions.dp(10), ScalarExtensions.dp(13));
                distance.setCompoundDrawables(mapAnchor, null, null, null);

                distance.setCompoundDrawablePadding(ScalarExtensions.dp(6));
            }
        }
    }


    public void sortEntities() {
        // Sorting only happens when every entity has a known distance
        for (EntityItem entity : entities) {
            if (currentLocation == null || entity.location == null) {
                return;
            }
            // Location.distanceTo gives metres; the value is cached on the item so setDistance and
            // the comparator reuse it.
            entity.lastCalculatedDistance = entity.location.distanceTo(currentLocation);
        }

        // Ascending order puts the nearest entity first: distances 120.5 and 80 compare positive,
        // so the 80 metre item moves ahead.
        sort((o1, o2) -> compare(o1.lastCalculatedDistance, o2.lastCalculatedDistance));
    }

    // Null-safe comparison; null sorts first
    private static <T extends Comparable<? super T>> int compare(T first, T second) {
        // Identity is checked first, then nulls; two different boxes holding equal floats fall
        // through to compareTo, which returns 0.
        if (first == second) return 0;
        if (first == null) return -1;
        if (second == null) return 1;
        return first.compareTo(second);
    }

    public void setEntities(ArrayList<EntityItem> entities) {
        // The input is copied into a new list, and the adapter's own list is cleared and refilled
        // with the same items before sorting and refreshing.
        this.entities = new ArrayList<>(entities);

        this.clear();
        this.addAll(this.entities);
        sortEntities();
        this.notifyDataSetChanged();
    }

    public class Holder {
        TextView tv;
        TextView txtPartner;
        FrameLayout gridItem;
        ImageView img;
        ImageView imgPartner;
        TextView distance;
    }

    /**
     * Display form of an EntityMember; this constructor always sets isPartner to false, and
     * lastCalculatedDistance stays 0 until sortEntities fills it.
     */
    public static class EntityItem {
        public final String name;
        public final @Nullable String imageURL;
        public final boolean isPartner;
        public final EntityMember originalMember;
        public final CFLocation location;
        public float lastCalculatedDistance;

        public EntityItem(EntityMember entity) {
            name = entity.getEntityName();
            imageURL = entity.getMultimedia();
            isPartner = false;
            location = entity.getLocation();
            originalMember = entity;
        }

        /**
         * Produces one item per member, in the members' order.
         */
        public static ArrayList<EntityItem> convertMembers(List<EntityMember> members) {
            ArrayList<EntityItem> items = new ArrayList<>();
            for (EntityMember member : members) items.add(new EntityItem(member));
            return items;
        }
    }

    private OnEntityClick mListener;

    public void setListener(OnEntityClick listener) {
        mListener = listener;
    }

    public interface OnEntityClick {
        void onEntityClicked(EntityItem entityItem);
    }

}
