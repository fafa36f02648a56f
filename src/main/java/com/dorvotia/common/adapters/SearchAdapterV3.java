/*
 * Adapts a list of SearchResult objects to rows drawn by SearchItemView, one row per result in
 * list order. setResults swaps in the list and triggers a redraw, and getResults hands back that
 * same list object.
 */
package com.dorvotia.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.model.SearchResult;
import com.dorvotia.common.views.SearchItemView;
import com.dorvotia.common.views.SearchItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Marked as an AndroidAnnotations bean, so instances are obtained through
 * SearchAdapterV3_.getInstance_.
 */
@EBean
public class SearchAdapterV3 extends BindableAdapter<SearchResult> {

    /**
     * Null until setResults is called; a null list counts as zero rows, and getItem then returns
     * null.
     */
    private List<SearchResult> mResults;

    public SearchAdapterV3(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mResults == null ? 0 : mResults.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return position >= 0 && position < getCount() ? mResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return SearchItemView_.build(getContext(), null);
    }

    @Override
    public void bindView(SearchResult item, int position, View view) {
        ((SearchItemView) view).bindData(item);
    }

    public void setResults(List<SearchResult> list) {
        mResults = list;
        notifyDataSetChanged();
    }

    public List<SearchResult> getResults() {
        return mResults;
    }
}
