/*
 * Feeds a RecyclerView with one row per string in a list. Each row inflates recycleritemmois, and
 * MyViewHolderMois.bind receives the string at that position and keeps it for the row's click
 * handling.
 */
package com.raltaro.waybackfree;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyAdapterMois extends RecyclerView.Adapter<MyViewHolderMois> {
    /**
     * Held by reference, not copied, and its size is the row count.
     */
    List<String> list;

    public MyAdapterMois(List<String> list){

        this.list = list;
    }

    @Override
    public MyViewHolderMois onCreateViewHolder(ViewGroup parent, int itemType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritemmois,parent,false);
        return new MyViewHolderMois(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolderMois myViewHolder, int position){

        String myObject = list.get(position);
        myViewHolder.bind(myObject);
    }

    @Override
    public int getItemCount(){

        return list.size();
    }
}
