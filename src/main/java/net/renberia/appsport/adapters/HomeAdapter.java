/*
 * Base for RecyclerView adapters that show matches; subclasses bind rows from the shared mDataset
 * list supplied at construction.
 */
package net.renberia.appsport.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import net.renberia.appsport.models.Match;

public abstract class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<Match> mDataset;

    public List<Match> getmDataset()
    {
        return mDataset;
    }

    public HomeAdapter(List<Match> myDataset) {
        this.mDataset = myDataset;
    }

}
