package com.xy.cqbrt.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.xy.cqbrt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of Cells: each Cell gives its own view type, view and binding.
 * Cells of one adapter must return distinct types for distinct layouts.
 */
public class RVSimpleAdapter extends RecyclerView.Adapter<RVBaseViewHolder> {
    /** View type of the empty-state row, apart from every cell's own type. */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private List<Cell> mData = new ArrayList<>();

    public RVSimpleAdapter() {
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Cell cell : mData) {
            if (cell.getItemType() == viewType) {
                return cell.onCreateViewHolder(parent, viewType);
            }
        }
        throw new IllegalStateException("no cell of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        mData.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(Cell cell) {
        mData.remove(EMPTY_CELL);
        mData.add(cell);
    }

    public void addAll(List<? extends Cell> cells) {
        mData.remove(EMPTY_CELL);
        mData.addAll(cells);
    }

    public void remove(Cell cell) {
        mData.remove(cell);
    }

    public void clear() {
        for (Cell cell : mData) {
            cell.releaseResource();
        }
        mData.clear();
    }

    /**
     * Replaces the rows with one "暂无数据" row and refreshes the list.
     */
    public void showEmpty() {
        clear();
        mData.add(EMPTY_CELL);
        notifyDataSetChanged();
    }

    private static final Cell EMPTY_CELL = new Cell() {
        @Override
        public int getItemType() {
            return TYPE_EMPTY;
        }

        @Override
        public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RVBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_empty, parent, false));
        }

        @Override
        public void onBindViewHolder(RVBaseViewHolder holder, int position) {
        }

        @Override
        public void releaseResource() {
        }
    };
}
