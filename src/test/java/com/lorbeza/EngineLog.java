/*
 * Tests read what the game sent to the engine by filtering Robolectric's captured "GameEngine" log
 * down to lines starting with "native "; each call rebuilds the list from the whole log, so lines
 * from earlier steps are still there.
 */
package com.lorbeza;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The engine stand-in's view of the game: its "native ..." lines, in order. */
public final class EngineLog
{
    public static List<String> lines()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine"))
            if (item.msg.startsWith("native "))
                lines.add(item.msg);
        return lines;
    }

    public static String last()
    {
        List<String> lines = lines();
        // Returns null when no native line was logged, so a comparison with an expected string
        // fails instead of throwing.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }
}
