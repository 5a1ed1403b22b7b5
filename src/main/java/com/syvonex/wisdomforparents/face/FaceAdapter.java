/*
 * Shows one page list from FaceConversionUtil.emojiLists in a grid, drawing each ChatEmoji's
 * drawable in a square image cell; positions double as item ids.
 */
package com.syvonex.wisdomforparents.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** One page of the face panel: a cell per emoji showing its drawable. */
public class FaceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ChatEmoji> mData;
    private final int mSize;

    public FaceAdapter(Context context, List<ChatEmoji> list) {
        mContext = context;
        mData = list;
        // Cell side in pixels from 36 dp, e.g. 108 px at density 3.0; the cast drops any fraction.
        mSize = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are always ImageViews made below, so the cast holds; a new cell is built
        // only when convertView is null.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Padding is in raw pixels, not dp.
            imageView.setPadding(4, 4, 4, 4);
        }
        ChatEmoji emoji = mData.get(position);
        imageView.setImageResource(emoji.getId());
        // The code serves as the content description; the delete key's is empty.
        imageView.setContentDescription(emoji.getCharacter());
        return imageView;
    }
}
