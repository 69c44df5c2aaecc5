/*
 * Lists each camera with an active or inactive marker; a camera counts as active when any stored
 * BoardItem refers to it. The board items are loaded once in the constructor, so the markers show
 * the database as it was then until a new adapter is built.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;

import java.util.List;

import org.orman.mapper.Model;

public class AddStreamListAdapter extends BaseAdapter {

    private Context    mContext;
    private List<Camera> mCameras;

    private List<BoardItem> mBoardItems;

    /**
     * The context is later cast to Activity to get an inflater, so it must be an Activity.
     */
    public AddStreamListAdapter(Context context, List<Camera> cameras) {
        this.mContext = context;
        this.mCameras = cameras;
        this.mBoardItems = Model.fetchAll(BoardItem.class);
    }

    @Override
    public int getCount() {
        return mCameras.size();
    }

    @Override
    public Object getItem(int i) {
        return mCameras.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        StreamHolder holder = null;

        // Rows are recycled: a row is inflated only when none is passed in, and its child views
        // are kept in a StreamHolder tag so reused rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.addstream_list_item, parent, false);

            holder = new StreamHolder();
            holder.imgEnable = (ImageView)row.findViewById(R.id.icon);
            holder.txtName = (TextView)row.findViewById(R.id.name);
            holder.txtEnable = (TextView)row.findViewById(R.id.enable);

            row.setTag(holder);
        } else {
            holder = (StreamHolder)row.getTag();
        }

        Camera camera = mCameras.get(position);

        holder.txtName.setText(camera.getmName());

        if (isCameraEnable(camera)) {
            holder.imgEnable.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_icon_active_cam));
            holder.txtEnable.setText(mContext.getString(R.string.AddStreamCameraActivated));
        } else {
            holder.imgEnable.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_icon_inactive_cam));
            holder.txtEnable.setText(mContext.getString(R.string.AddStreamCameraDesactivated));
        }

        return row;
    }

    /**
     * A linear scan over the cached board items using Camera.equals, so each row costs one pass
     * over all items; with no items, every camera shows as inactive.
     */
    boolean isCameraEnable(Camera camera) {
        for (BoardItem item : mBoardItems) {
            if (camera.equals(item.getmCamera())) {
                return true;
            }
        }

        return false;
    }

    static class StreamHolder
    {
        ImageView imgEnable;
        TextView txtName;
        TextView txtEnable;
    }
}
