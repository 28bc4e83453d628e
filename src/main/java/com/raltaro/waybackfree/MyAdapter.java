/*
 * Adapts a list of MyObject items to a RecyclerView. Each row is inflated from the recycleritem
 * layout into a MyViewHolder, and binding passes the item at that position to the holder's bind
 * method.
 */
package com.raltaro.waybackfree;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter for the list of stored stops; each MyObject is bound to one row.
 */
public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so the adapter shows whatever that list
     * holds when the RecyclerView next binds.
     */
    List<MyObject> list;

    public MyAdapter(List<MyObject> list){

        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int itemType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem,parent,false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position){

        MyObject myObject = list.get(position);
        myViewHolder.bind(myObject);
    }

    @Override
    public int getItemCount(){

        return list.size();
    }
}
