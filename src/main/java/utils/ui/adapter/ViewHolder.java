/*
 * Caches one inflated row layout and its child views for list adapters. When no recycled view is
 * given, get inflates a new layout and tags its root with the holder. Otherwise it reads the
 * holder back from the recycled view's tag, so the adapter must return getContentView as the row.
 * Child views are looked up once by id and kept in a SparseArray, and the setter helpers fetch
 * through that cache to set text, images, tags, sizes, visibility or click listeners.
 */
package utils.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import utils.ImageLoaderUtil;

/**
 * 万能的ViewHolder
 */
public class ViewHolder {
    /**
     * Keyed by view id; each entry holds the result of the first findViewById for that id.
     */
    private SparseArray<View> mViews;
    private View mContentView;
    private Context mContext;
    public ViewHolder(Context context, ViewGroup parent, View contentView, int layoutId) {
        this.mContext = context;
        this.mViews = new SparseArray<View>();
        // Inflated against the parent without attaching, so the view has its LayoutParams at once
        // and setContentWidth can run while the row is bound.
        mContentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back when the row is recycled.
        mContentView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     *
     * @param context
     * @param parent
     * @param contentView
     * @param layoutId
     * @return
     */
    public static ViewHolder get(Context context, ViewGroup parent, View contentView, int layoutId) {

        if (contentView == null) {
            return new ViewHolder(context, parent, contentView, layoutId);
        } else {
            // Only views built by this class carry a ViewHolder tag; any other recycled view
            // yields null or a ClassCastException here.
            return (ViewHolder) contentView.getTag();
        }

    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // An id missing from the layout stores null, so the lookup is tried again on the next
            // call.
            view = mContentView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong type fails with a ClassCastException where
        // the caller assigns the result.
        return (T) mViews.get(viewId);
    }
    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }
    public void setText(int viewId, int resId) {
        TextView tv = getView(viewId);
        tv.setText(resId);
    }
    public void setTextSize(int viewId, int resId) {
        TextView tv = getView(viewId);
        // The int is applied as a size in scaled pixels, not resolved as a resource id.
        tv.setTextSize(resId);
    }
    public void setTextColor(int viewId, int resId) {
        TextView tv = getView(viewId);
        // The int is taken as an ARGB color; a color resource id passed here would be drawn as
        // that raw number.
        tv.setTextColor(resId);
    }
    public void setTextBackGround(int viewId,int resId){
        TextView tv=getView(viewId);
        tv.setBackgroundResource(resId);
    }

    public void setImage(int viewId, int resId) {
        ImageView image = getView(viewId);
        image.setImageResource(resId);
    }
    public void setImage(int viewId, Drawable drwable) {
        ImageView image = getView(viewId);
        image.setImageDrawable(drwable);
    }
    public void setImage(int viewId, String url) {
        ImageView image = getView(viewId);
        // The image loads asynchronously through the shared loader, with this ImageView as its
        // target.
        ImageLoaderUtil.getInstance().getmImageLoader().displayImage(url,image);
    }
    public void setImageWithRadio(int viewId, String url, ImageLoadingListener listener) {
        ImageView image = getView(viewId);
        ImageLoaderUtil.getInstance().getmImageLoader().displayImage(url,image,listener);
    }

    public void setTag(int viewId, Object object) {
        View view = getView(viewId);
        view.setTag(object);
    }
    public void setContentWidth(int width) {
        View view = getContentView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=width;
        view.setLayoutParams(layoutParams);
    }
    public void setContentHeihgt(int height) {
        View view = getContentView();
        // New params with a MATCH_PARENT width replace the current ones, so call setContentWidth
        // after this if both sizes are needed.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height=height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置View显示或隐藏
     * @param viewId
     * @param visibility gone=8
     */
    public void setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        // Takes View.VISIBLE (0), View.INVISIBLE (4) or View.GONE (8).
        view.setVisibility(visibility);
    }

    /**
     * 为某个控件设置监听事件
     * @param viewId
     * @param l
     */
    public void setOnClickListner(int viewId, View.OnClickListener l) {
        View view = getView(viewId);
        view.setOnClickListener(l);
    }

    /**
     * 得到当前的View
     *
     * @return
     */
    public View getContentView() {
        return mContentView;
    }
}
