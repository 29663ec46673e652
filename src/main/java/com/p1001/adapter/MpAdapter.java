/*
 * Lists songs from a MusicInfo list with the singer picture, the song name and a play button.
 * Pressing play plays the song's listen path at once when a stored preference flag is already
 * true. Otherwise it calls openRingback and then ownRingMonth in the CMMusic SDK, and plays only
 * after a success code. A static lock shared by all instances keeps one such flow running at a
 * time, and the callbacks clear it. updateData swaps both lists, and the count is the shorter of
 * the two.
 */
package com.p1001.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.Result;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p1001.R;
import com.p1001.util.CommonUtils;
import com.p1001.util.SharedPreferenceUtils;

import java.util.List;

public class MpAdapter extends BaseAdapter {
    /**
     * Source of every row's content; getView and getItem read only this list.
     */
    List<MusicInfo> videos = null;
    /**
     * Used only to bound getCount together with videos.
     */
    List<MusicInfo> list = null;
    Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.music5)
            .showImageForEmptyUri(R.drawable.music5)
            .showImageOnFail(R.drawable.music5)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public MpAdapter(List<MusicInfo> list, List<MusicInfo> videos, Context context) {
        super();
        this.videos = videos;
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces both lists without calling notifyDataSetChanged, so the list redraws only when the
     * caller triggers it.
     */
    public void updateData(List<MusicInfo> list, List<MusicInfo> videos) {
        this.videos = videos;
        this.list = list;
    }

    public class ViewHolder {
        public ImageView videoimg;
        public TextView videoname;
        public ImageButton startvideo;
    }

    @Override
    public int getCount() {
        // The shorter size: 10 videos and 8 list entries give 8 rows. The count never exceeds
        // videos.size(), so videos.get in getView stays in range.
        return videos.size() < list.size() ? videos.size() : list.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache their views in a holder; recycled rows read the
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_divs_song_item, null);
            holder = new ViewHolder();
            holder.videoimg = (ImageView) convertView.findViewById(R.id.video_img);
            holder.videoname = (TextView) convertView.findViewById(R.id.video_name);
            holder.startvideo = (ImageButton) convertView.findViewById(R.id.item_item_start);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MusicInfo video = videos.get(position);
        // A null entry leaves the row without new content or a click handler.
        if (video != null) {
            imageLoader.displayImage(video.getSingerPicDir(), holder.videoimg, options);
            holder.videoname.setText(video.getSongName());
            // Captured per row so the click callbacks play the song of the row that was pressed.
            final String file_path = video.getCrbtListenDir();
            holder.startvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while an earlier flow is in progress. The flag is set
                    // before any SDK call, so a quick second tap is dropped.
                    if(!lock)
                    {
                        lock = true;
                        CMMusicCallback callback = new CMMusicCallback() {
                            @Override
                            public void operationResult(Object results) {
                                lock = false;
                                int resultCode=((Result)results).getResultCode();
                                System.out.println(results+"CMMusicCallback"+resultCode);
                                String msg=null;
                                switch(resultCode){
                                    case 1:
                                        msg = "订制成功！";
                                        SharedPreferenceUtils.getInstance(context).saveValue("p1001zj", true);
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        CommonUtils.startVideo(file_path, context, 0);
                                        break;
                                    case 2:
                                        msg = "订制失败！";
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        break;
                                    case 3:
                                        msg = "订制取消！";
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        msg = "购买取消！";
                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }
                        };
                        // Reads the flag that a successful order writes as true, defaulting to
                        // false, so later presses after a success skip the SDK and play directly.
                        Boolean isOpen=(Boolean) SharedPreferenceUtils.getInstance(context).getValue("p1001zj", false);
                        if (Boolean.valueOf(isOpen)) {
                            // Released at once because the direct path has no callback to release
                            // it.
                            lock = false;
                            CommonUtils.startVideo(file_path, context, 0);
                        } else {
                            RingbackManagerInterface.openRingback(context,new CMMusicCallback() {
                                @Override
                                public void operationResult(Object results) {
                                    System.out.println(results+"openRingback");
                                    // Only result code 0 from openRingback moves on to the monthly
                                    // order; other codes end the flow without playing.
                                    if (((Result)results).getResultCode() == 0){
                                        RingbackManagerInterface.ownRingMonth(context, "5",new CMMusicCallback() {
                                            @Override
                                            public void operationResult(Object results) {
                                                // Released first, before the result is inspected, so
                                                // every result code frees the lock.
                                                lock = false;
                                                int resultCode=((Result)results).getResultCode();
                                                System.out.println(results+"ownRingMonth"+resultCode);
                                                String msg=null;
                                                // Code 1 stores the flag, shows a success toast and
                                                // plays. Codes 2 and 3 show failure and cancel
                                                // toasts. Any other code shows a purchase-cancel
                                                // toast.
                                                switch(resultCode){
                                                    case 1:
                                                        msg = "订制成功！";
                                                        SharedPreferenceUtils.getInstance(context).saveValue("p1001zj", true);
                                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                        CommonUtils.startVideo(file_path, context, 0);
                                                        break;
                                                    case 2:
                                                        msg = "订制失败！";
                                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                        break;
                                                    case 3:
                                                        msg = "订制取消！";
                                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                        break;
                                                    default:
                                                        msg = "购买取消！";
                                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Static, so a press in one MpAdapter blocks presses in every other instance until a callback
     * or the direct-play path clears it.
     */
    public static boolean lock = false;

}
