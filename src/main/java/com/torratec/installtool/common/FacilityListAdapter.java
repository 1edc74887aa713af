package com.torratec.installtool.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torratec.installtool.models.FacilityList;
import com.torratec.installtool.userinterface.FacilityListitemHolder;

import java.util.ArrayList;

/**
 * Shows the facility rows. It keeps the caller's list, not a copy, so the search in
 * FacilityListActivity changes that list and calls notifyDataSetChanged. A tap is handled by
 * FacilityListitemHolder according to callStatus (0 install/edit, 1 beacon info).
 */
public class FacilityListAdapter extends RecyclerView.Adapter<FacilityListitemHolder> {

    private final Activity context;
    private final int itemResource;
    private final ArrayList<FacilityList.MessageItem> facilities;
    private final int callStatus;

    public FacilityListAdapter(Activity context, int itemResource, ArrayList<FacilityList.MessageItem> facilities, int callStatus) {
        this.context = context;
        this.itemResource = itemResource;
        this.facilities = facilities;
        this.callStatus = callStatus;
    }

    @NonNull
    @Override
    public FacilityListitemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemResource, parent, false);
        // The holder needs the FacilityListActivity itself as its context.
        return new FacilityListitemHolder(this.context, view, this.callStatus);
    }

    @Override
    public void onBindViewHolder(@NonNull FacilityListitemHolder holder, int position) {
        holder.bindFacility(this.context, this.facilities.get(position));
    }

    @Override
    public int getItemCount() {
        return this.facilities.size();
    }
}
