/*
 * Holds the three views of one grid cell so the adapter need not look them up again when the cell
 * is reused.
 */
package com.alnofen.emu;

import android.widget.ImageView;
import android.widget.TextView;

// 自定义视图
public class GameViewHolder {
    public ImageView thumbnail; // 画廊的imageview
    public TextView title; // 标题的textview
    public TextView badge; // 右上角小勾勾的textview
}
