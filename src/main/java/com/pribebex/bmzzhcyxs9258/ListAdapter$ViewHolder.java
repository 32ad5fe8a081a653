package com.pribebex.bmzzhcyxs9258;

import java.util.List;

/**
 * Holds one row's widget lists, found by tag when the row is created and reused while the view is
 * recycled.
 */
class ListAdapter$ViewHolder {
    public List checkBoxes;
    public List images;
    public List listViews;
    public List radioBoxes;
    public List richTexts;
    public List subitems;
    public List texts;
    
    final ListAdapter adapter;

    ListAdapter$ViewHolder(ListAdapter adapter) {
        this.adapter = adapter;
    }
}
