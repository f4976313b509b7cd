/*
 * Stand-in for SectionedRecyclerViewAdapter of the library of that name
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves. It shows its
 * sections in the order they were added, each as its header row followed by its item rows. Only
 * the members the app calls are here, named as in the library.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Each section has two view types: 2 * index for its header, 2 * index + 1 for its items.
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final List<Section> sections = new ArrayList<>();

    /** Adds a section after the ones already added. */
    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Maps an adapter position to the position within its section's items. A header's position
     * maps to -1.
     */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections) {
            int size = 1 + section.getContentItemsTotal();
            if (position < start + size) {
                return position - start - 1;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = sectionIndex(position);
        boolean header = getPositionInSection(position) < 0;
        return index * VIEW_TYPES_PER_SECTION + (header ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / VIEW_TYPES_PER_SECTION);
        boolean header = viewType % VIEW_TYPES_PER_SECTION == 0;
        int layout = header ? section.headerResourceId : section.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sections.get(sectionIndex(position));
        int positionInSection = getPositionInSection(position);
        if (positionInSection < 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, positionInSection);
        }
    }

    private int sectionIndex(int position) {
        int start = 0;
        for (int index = 0; index < sections.size(); index++) {
            start += 1 + sections.get(index).getContentItemsTotal();
            if (position < start) {
                return index;
            }
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
