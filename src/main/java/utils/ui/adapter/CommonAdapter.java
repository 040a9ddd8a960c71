/*
 * Base list adapter whose subclasses supply only convert, which fills one row from one item.
 * getView gets a ViewHolder for the row layout from ViewHolder.get, passing convertView along. It
 * then hands the holder to convert with the item at that position and returns the holder's view.
 */
package utils.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 万能的Adapter: one row layout, rows filled in convert through a ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    /**
     * The caller's list is held by reference; change it, then call notifyDataSetChanged.
     */
    protected List<T> mDatas;
    protected Context mContext;
    protected int mLayoutId;

    public CommonAdapter(List<T> datas, Context context, int layoutId) {
        this.mDatas = datas;
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = ViewHolder.get(mContext, parent, convertView, mLayoutId);
        convert(vh, position, getItem(position));
        return vh.getContentView();
    }

    public abstract void convert(ViewHolder vh, int position, T t);
}
