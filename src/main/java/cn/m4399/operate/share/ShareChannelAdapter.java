/*
 * Backs a GridView of share channels with a list of items. Each new cell is inflated from the
 * given layout and gets a holder made by reflection from holderClass. The holder binds its views
 * once and is kept in the view's tag, so recycled cells reuse it and only rebind the item's data.
 */
package cn.m4399.operate.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * The share channels of one grid, each cell bound by a new holder of the given class.
 */
class ShareChannelAdapter extends BaseAdapter {
    private final GridView grid;
    private final List<ShareModel.ItemEntity> items;
    private final Class<ShareItemHolder> holderClass;
    private final int layoutId;

    ShareChannelAdapter(GridView grid, List<ShareModel.ItemEntity> items,
            Class<ShareItemHolder> holderClass, int layoutId) {
        this.grid = grid;
        this.items = items;
        this.holderClass = holderClass;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShareModel.ItemEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder;
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached; the grid adds the
            // returned view itself.
            convertView = LayoutInflater.from(grid.getContext()).inflate(layoutId, parent, false);
            try {
                // The holder class needs an accessible no-argument constructor; otherwise creation
                // fails with an IllegalStateException wrapping the cause.
                holder = holderClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries the holder set when it was first inflated.
            holder = (ShareItemHolder) convertView.getTag();
        }
        // Data is bound on every call, new or recycled, so a reused cell never keeps a previous
        // item.
        holder.bindData(position, items.get(position));
        return convertView;
    }
}
