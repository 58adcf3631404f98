/*
 * Draws a scrolling sound-level display of 256 columns set 8 px apart, mirrored above and below a
 * baseline at y=200, so the drawing spans 2048 px. update shifts in one new level and hands the
 * array to setWaveData. setWaveData stores absolute values, samples every fifth one into points
 * when a curve style is active, and invalidates. onDraw then walks all 256 columns, drawing bars
 * from waveData and appending Bézier segments from points to upPath or downPath.
 */
package com.obvevia.callrecord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AudioView extends View {

    /**
     * After setWaveData this holds 53 points: (0,0), then (i*8, level) for i = 5, 10 … 255, then
     * (2048,0).
     */
    public List<Point>  points;//波形上每隔5个采样取一个点，用于画贝塞尔曲线
    public static final int WAVE_COLOR = Color.parseColor("#6de8fd");
    public Paint fillPaint;
    public Paint strokePaint;
    /**
     * Once set this holds 256 values in 0..127; it stays null until the first update or
     * setWaveData, and onDraw then draws flat stubs.
     */
    public byte[] waveData;
    public Path upPath = new Path();
    public Path downPath = new Path();
    public enum Style{
        STYLE_HOLLOW_LUMP,
        STYLE_WAVE,
        STYLE_NOTHING,
        STYLE_ALL
    }

    /**
     * setWaveData reads these styles too, so switching to STYLE_WAVE or STYLE_ALL after the last
     * data leaves points stale or null, and drawCurve draws nothing until new data arrives.
     */
    public Style upStyle = Style.STYLE_HOLLOW_LUMP;
    public Style downStyle = Style.STYLE_WAVE;

    public AudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(WAVE_COLOR);
        fillPaint.setStrokeWidth(3);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(WAVE_COLOR);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public Style getDownStyle() {
        return downStyle;
    }

    public Style getUpStyle() {
        return upStyle;
    }

    /**
     * Puts the newest sound level in the first slot, the older ones scrolling one slot to the
     * right, and redraws.
     */
    public void update(int db) {
        byte[] data = new byte[256];
        if (waveData != null) {
            // Copying 255 entries to offset 1 drops the oldest value, waveData[255].
            System.arraycopy(waveData, 0, data, 1, 255);
        }
        // Levels above 127 are clamped so the byte cast can't wrap, e.g. 200 becomes 127; negative
        // levels are made positive later by setWaveData.
        data[0] = (byte) Math.min(db, 127);
        setWaveData(data);
    }

    public void setWaveData(byte[] waveData) {
        byte[] waveDataModified = new byte[256];
        // Longer inputs are cut at 256, and shorter ones leave the remaining columns at zero.
        for (int i = 0;i < Math.min(waveData.length,256);i++){
            // -128 has no positive byte, so its absolute value is capped at 127.
            waveDataModified[i] = (byte) Math.min(Math.abs(waveData[i]), 127);//取绝对值
        }
        this.waveData = waveDataModified;
        if (upStyle == Style.STYLE_WAVE || downStyle == Style.STYLE_WAVE
                || upStyle == Style.STYLE_ALL   || downStyle == Style.STYLE_ALL){//只有画曲线时才需要采样点
            if (points!=null){
                points.clear();
            }else points = new ArrayList<>();
            points.add(new Point(0,0));
            // Steps of 5 up to 255 give 51 sampled points; x is the column's left edge and y is
            // the level itself.
            for (int i = 5;i<256;i+=5){
                points.add(new Point(i*8,waveDataModified[i]));
            }
            // The closing point at x=2048 brings the curve back down to the baseline at the right
            // end.
            points.add(new Point(2048,0));
        }
        invalidate();
    }

    /**
     * @param upDirect 是否是向上的
     */
    public final void drawBar(Canvas canvas,int i,boolean upDirect){//画一小段柱子

        Style style = upStyle;
        int direct = 1;
        if (!upDirect){
            style = downStyle;
            direct = -1;
        }
        float barHeight=0;
        // Under STYLE_ALL the bar is a quarter of the level by integer division, e.g. 127/4 = 31,
        // so the curve rises well above it.
        if (style == Style.STYLE_ALL){
            barHeight = waveData[i] / 4;
        }else {
            barHeight = waveData[i];
        }

        // Each bar is 6 px wide with a 2 px gap and reaches barHeight+6 px from the baseline, so a
        // zero level still shows 6 px; e.g. level 40 upward spans y=154 to 200.
        canvas.drawRect(i * 8, 200-(barHeight*1.0f+6)*direct, i * 8 + 6, 200*1.0f, fillPaint);
    }

    /**
     * onDraw calls this once per column index, but i indexes points: each call below
     * points.size()-2 appends the segment from point i to i+1, then strokes the whole path built
     * so far.
     */
    public final void drawCurve(Canvas canvas,int i,boolean upDirect){
        if (points == null || points.size() < 2)//不存在 或者 点数量不够
            return;
        int direct = 1;
        if (!upDirect){
            direct = -1;
        }
        // With 53 points this covers i = 0 … 50, so the last segment down to (2048,0) is never
        // added, and calls with larger i draw nothing.
        if (i < points.size()-2){//不画最后一段贝塞尔曲线
            Point point1 = points.get(i);
            Point point2 = points.get(i+1);
            // Both control points share the middle x and take their own end's y, so each point
            // gets a flat tangent.
            int midx = (point1.x+point2.x)>>1;//两点横坐标的中点作为控制点
            if (upDirect){
                if (i == 0){
                    // The path starts only at i == 0 and relies on onDraw resetting it first;
                    // direct=-1 turns y into 200 plus the level, mirroring the curve below the
                    // baseline.
                    upPath.moveTo(point1.x,200-point1.y*1.0f*direct);
                }
                upPath.cubicTo(midx,200*1.0f-point1.y*1.0f*direct,
                        midx,200*1.0f-point2.y*direct,
                        point2.x,200*1.0f-point2.y*direct);
                canvas.drawPath(upPath,strokePaint);
            }
            else {
                if (i == 0){
                    downPath.moveTo(point1.x,200-point1.y*1.0f*direct);
                }

                downPath.cubicTo(midx,200*1.0f-point1.y*1.0f*direct,
                        midx,200*1.0f-point2.y*direct,
                        point2.x,200*1.0f-point2.y*direct);
                canvas.drawPath(downPath,strokePaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawCurve only appends, so without these resets the segments from earlier frames would
        // pile up.
        upPath.reset();
        downPath.reset();

        for (int i = 0;i<256;i++){
            if (waveData == null){
                // With no data yet, every column becomes a 6 px stub on the baseline, whatever the
                // styles are.
                canvas.drawRect(i * 8, 200-6, i * 8 + 6, 200, fillPaint);
            }else {

                // A null style draws nothing on that side, the same as STYLE_NOTHING.
                if (upStyle != null){
                    switch (upStyle){
                        case STYLE_NOTHING:{
                            break;
                        }
                        case STYLE_HOLLOW_LUMP:{
                            drawBar(canvas,i,true);
                            break;
                        }
                        case STYLE_WAVE:{
                            drawCurve(canvas,i,true);
                            break;
                        }
                        case STYLE_ALL:{
                            drawBar(canvas,i,true);
                            drawCurve(canvas,i,true);
                            break;
                        }
                    }
                }

                if (downStyle != null){
                    switch (downStyle){
                        case STYLE_NOTHING:{
                            break;
                        }
                        case STYLE_HOLLOW_LUMP:{
                            drawBar(canvas,i,false);
                            break;
                        }
                        case STYLE_WAVE:{
                            drawCurve(canvas,i,false);
                            break;
                        }
                        case STYLE_ALL:{
                            drawBar(canvas,i,false);
                            drawCurve(canvas,i,false);
                            break;
                        }
                    }
                }
            }
        }
    }
}
