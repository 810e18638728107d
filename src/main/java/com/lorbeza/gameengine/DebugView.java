/*
 * Shows the engine's debug stats as text lines and a line graph over the game. The add methods
 * fill pending copies under the object's lock. flushStat publishes them to the drawn copies, and
 * onDraw takes the same lock, so a frame never shows a half-filled set. A name added again
 * replaces its value in place.
 */
package com.lorbeza.gameengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug overlay over the game: the engine's stats, one "name: value" line each, and its graph,
 * as of the last flushStat(). The game thread adds, the UI thread draws.
 */
public class DebugView extends View
{
    private static final float LINE_HEIGHT = 20.0f;

    /**
     * This map is never cleared, so a stat stays listed with its last value after the game stops
     * adding it; LinkedHashMap keeps the order of first insertion.
     */
    private final Map<String, String> m_pendingStats = new LinkedHashMap<String, String>();
    private float[] m_pendingGraph;
    private float m_pendingGraphMax;

    private Map<String, String> m_stats = new LinkedHashMap<String, String>();
    private float[] m_graph;
    private float m_graphMax;
    private final Paint m_paint = new Paint();

    public DebugView(Context context)
    {
        super(context);
        m_paint.setColor(Color.YELLOW);
        m_paint.setTextSize(LINE_HEIGHT - 4.0f);
    }

    public synchronized void addStatInt(String name, int value, int frame)
    {
        m_pendingStats.put(name, String.valueOf(value));
    }

    public synchronized void addStatFloat(String name, float value, int frame)
    {
        m_pendingStats.put(name, String.valueOf(value));
    }

    public synchronized void addStatBoolean(String name, boolean value, int frame)
    {
        m_pendingStats.put(name, String.valueOf(value));
    }

    public synchronized void addStatString(String name, String value, int frame)
    {
        m_pendingStats.put(name, value);
    }

    public synchronized void addGraph(float[] values, float max, int frame)
    {
        // Cloned so the caller may reuse its array while this view still holds the values.
        m_pendingGraph = values.clone();
        m_pendingGraphMax = max;
    }

    public synchronized void flushStat()
    {
        // Copying into a new map means that adds made after this flush don't show until the next
        // flush.
        m_stats = new LinkedHashMap<String, String>(m_pendingStats);
        m_graph = m_pendingGraph;
        m_graphMax = m_pendingGraphMax;
    }

    /**
     * The graph spans the view's width along its bottom third; a value equal to max reaches the
     * top of that third.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        // drawText places text by its baseline, so the first line starts one line height down to
        // stay inside the view.
        float y = LINE_HEIGHT;
        for (Map.Entry<String, String> stat : m_stats.entrySet())
        {
            canvas.drawText(stat.getKey() + ": " + stat.getValue(), 4.0f, y, m_paint);
            y += LINE_HEIGHT;
        }

        // Fewer than two points make no line, and a max of zero or below would divide by zero or
        // flip the graph.
        if (m_graph == null || m_graph.length < 2 || m_graphMax <= 0.0f)
            return;
        float bottom = getHeight();
        float graphHeight = bottom / 3.0f;
        // The first point sits at x 0 and the last at the full width. Example: width 300 with 4
        // values gives step 100 and points at 0, 100, 200, 300. At height 900 the third is 300,
        // and a value of max/2 is drawn at y 750.
        float step = (float)getWidth() / (m_graph.length - 1);
        for (int i = 1; i < m_graph.length; i++)
        {
            canvas.drawLine((i - 1) * step, bottom - m_graph[i - 1] / m_graphMax * graphHeight,
                    i * step, bottom - m_graph[i] / m_graphMax * graphHeight, m_paint);
        }
    }
}
