/*
 * Stand-in for the expandable RecyclerView library's child row holder
 * (com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder, 2.x), built on androidx
 * RecyclerView.
 */
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
