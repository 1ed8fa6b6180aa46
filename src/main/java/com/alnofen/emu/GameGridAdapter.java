/*
 * Feeds a grid of game thumbnails with titles, scaling each image to a quarter of the screen's
 * shorter side. An image comes from the shared bitmap cache when present, or else from a PNG file,
 * with a bundled placeholder when the file is absent. In mode 1, images live under the image
 * folder named after the current ROM, loaded bitmaps are cached, and a check badge mirrors the
 * checked array. Thumbnail taps go to the listener given to setListener.
 */
package com.alnofen.emu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

// 自定义的适配器
public class GameGridAdapter
extends BaseAdapter {


    // 创建一个监听器，在Grid单元上触发单击事件时使用
    public interface OnThumbnailClickListener {
        void onThumbnailClick(View v, int position);
    }

    /* 一些属性 */
    private GameDetail activity = null;
    // ViewBolder模式加载View采用LayoutInflater类
    private LayoutInflater inflater = null;
    /**
     * Parallel to titles and, in mode 1, to checked: index i in each refers to the same game, so
     * titles and checked must be at least as long as paths.
     */
    private List<String> paths = null; 

    private int thumbWidth = 192;
    private int thumbHeight = 112;

    String[] titles;
    int mode;
    boolean[] checked;

    OnThumbnailClickListener listener;

    public GameGridAdapter(GameDetail activity, List<String> paths, String[] titles, boolean[] checked, int mode) {

        this.activity = activity;
        this.paths = paths;
        this.titles = titles;
        this.checked = checked;
        this.mode = mode;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHight = dm.heightPixels;

        // The width is a quarter of the shorter screen side, and the height keeps the 192 by 112
        // ratio. On a 1080 by 1920 screen this gives 270 by 157, since 270 * 112 / 192 = 157.5 is
        // truncated.
        thumbWidth = screenWidth < screenHight ? screenWidth : screenHight;
        thumbWidth = thumbWidth / 4;
        thumbHeight = thumbWidth * 112 / 192;

        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the cached bitmap for the path when there is one. Otherwise it loads the PNG,
     * falling back to the placeholder drawable, and scales the result to the thumbnail size.
     * Storing the result in the cache is left to getView.
     */
    private Bitmap loadBitmap(final String path, int pos) {

        Bitmap bmp = GameDetail.bitmapCache.get(path);
        String imgPath;

        if (bmp != null) {
            System.out.println(path);
            return bmp;
        }

        // In mode 1, the image is looked up under imageDir, in a folder named by the base name of
        // the activity's ROM path, with the base name of the item path as the file name.
        if (mode == 1) {
            String folder = AppConfig.getBaseName(this.activity.romPath);
            String title = AppConfig.getBaseName(path);
            imgPath = AppConfig.imageDir + folder + "/" + title +".png";
        } else {
            imgPath = path +".png";
        }

        File file = new File(imgPath);

        if (file.exists()) {

            try (FileInputStream fis = new FileInputStream(imgPath)) {
                bmp = BitmapFactory.decodeFileDescriptor(fis.getFD());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else{

            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.missing_image);

        }

        bmp = util.graphics.bitmap.BitmapScaler.scale(bmp, thumbWidth, thumbHeight);

        return bmp;
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    // 设置按压点击事件
    @Override
    public View getView(final int i/*画廊游标*/, View view, ViewGroup viewGroup) {
        GameViewHolder holder;
        if(view == null) {

        	holder = new GameViewHolder();
        	// 把单个条目的资源引入并创建view对象
            view = this.inflater.inflate(R.layout.bgv, null);
            // 根据view对象得到画廊的imageview对象
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            // 根据view对象得到标题的textview对象
            holder.title = (TextView) view.findViewById(R.id.title);
            // 根据view对象得到标记的textview对象
            holder.badge = (TextView) view.findViewById(R.id.badge);

            view.setTag(holder);

        } else {
            holder = (GameViewHolder) view.getTag();
        }

        // 获取要显示的一项数据
        String path = this.paths.get(i);
        Bitmap bmp = this.loadBitmap(path, i);
        // 设置画廊里的图片
        holder.thumbnail.setImageBitmap(bmp);

        if(this.listener != null) {
            // A new handler is set on each bind because a recycled view still holds the handler
            // for its previous position.
            holder.thumbnail.setOnClickListener(new ThumbnailClickHandler(this, i));
        }

        if (this.mode == 1) {
            // Only mode 1 stores bitmaps, so in other modes each bind loads and scales the image
            // again unless the path is already cached.
            GameDetail.bitmapCache.put(path, bmp);
        }

        // 设置中间的标题
        holder.title.setText(this.titles[i]);
        // 设置右上角的小勾勾
        if (this.mode == 1) {
            // The badge is cleared explicitly when unchecked, since a recycled view may still show
            // a check from another position.
            if (this.checked[i]) {
                holder.badge.setCompoundDrawablesWithIntrinsicBounds(this.activity.checkedDrawable, null, null, null);
            } else {
                holder.badge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // 返回最终的view对象
        return view;
    }

}
