package cn.m4399.operate;

import android.view.View;

/**
 * Binds one cell of a list or grid: finds its views once, then fills them for each item.
 */
public abstract class ItemHolder<T> {
    protected abstract void bindViews(View root);

    /**
     * Called again each time the cell shows another item, so every view must be filled each time.
     */
    protected abstract void bindData(int position, T entity);
}
