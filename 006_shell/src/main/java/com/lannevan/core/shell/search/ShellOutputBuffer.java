/*
 * Collects the text a shell process emits, cuts it into whole lines and routes each line either to
 * the event logger and log4j or into an accumulated output buffer. handleEvent puts the unfinished
 * tail held in pendingLine in front of each incoming piece. It passes every complete line through
 * splitLines to dispatchLine and keeps the part after the last newline until more text or the last
 * event arrives. dispatchLine compares each line with prefixes from the MSG table, strips a marker
 * and sends the rest to one of the severity helpers. Lines that match none are appended to
 * outputBuffer, which getName returns. The static ShellSearchImpl.controlFlag is read on every
 * call and changes how much of this branching runs.
 */
package com.lannevan.core.shell.search;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.shell.session.ShellEvent;

import org.apache.log4j.Logger;

import com.lannevan.core.shell.session.ShellListener;

/**
 * Keeps its state in plain StringBuilder fields with no locking; ShellSearchImpl builds a new
 * instance for every search command.
 */
class ShellOutputBuffer implements ShellListener
{
    /**
     * The event logger receives every line that carries a recognised marker; it is stored as
     * given.
     */
    ShellOutputBuffer(EventLogger sink)
    {
        this.sink = sink;
    }
    
    @Override
    public void handleEvent(String text, ShellEvent event)
    {
        // Read once per event so that every branch below sees the same value even if the static
        // field changes meanwhile.
        int flag = ShellSearchImpl.controlFlag;
        // A null piece fails at once with Guava's NullPointerException; an empty piece skips the
        // line handling but still reaches the isLast check below.
        Preconditions.checkNotNull(text);
        if (!text.isEmpty())
        {
            // Earlier text that ended without a newline goes in front of the new piece, so a line
            // split across two events is dispatched once, whole. Example: pending "ab" and text
            // "c\nde" become "abc\nde".
            if (pendingLine.length() != 0)
            {
                text = pendingLine.toString() + text;
                pendingLine = new StringBuilder();
            }
            // A piece ending in a newline holds only complete lines, so all of it is split and
            // dispatched and nothing stays pending.
            if (text.endsWith("\n"))
            {
                splitLines(text, event);
            }
            // With controlFlag at 0 this branch runs only when the text ends mid-line.
            if (!text.endsWith("\n") || flag != 0)
            {
                // Everything up to and including the last newline is dispatched and the rest
                // waits. Continuing the example, "abc\nde" has its last newline at index 3, so
                // "abc\n" is dispatched and "de" becomes pendingLine.
                int index = text.lastIndexOf('\n');
                // No newline at all: the whole piece is kept as the start of a line.
                if (index < 0)
                {
                    pendingLine.append(text);
                    if (flag != 0)
                    {
                        splitLines(text.substring(0, index + 1), event);
                        pendingLine.append(text.substring(index + 1));
                    }
                }
                else
                {
                    splitLines(text.substring(0, index + 1), event);
                    pendingLine.append(text.substring(index + 1));
                }
            }
        }
        // On the last event the unfinished tail is dispatched as a line of its own, so text
        // without a trailing newline still reaches dispatchLine, which ignores it when pendingLine
        // is empty.
        if (event.isLast())
            dispatchLine(pendingLine.toString(), event);
    }
    
    /**
     * Routes one line, without its newline. With controlFlag at 0 the checks act as an if/else
     * chain where the first matching prefix decides and returns; a nonzero flag lets a line fall
     * through into later checks and finally into the default append.
     */
    private void dispatchLine(String line, ShellEvent event)
    {
        int flag = ShellSearchImpl.controlFlag;
        // Empty lines, such as those produced by consecutive newlines in splitLines, are dropped
        // here.
        if (line.isEmpty())
            return;
        // Lines with this prefix get the same handling as unmatched lines: kept in outputBuffer
        // and, for non-error events, logged as a warning.
        if (line.startsWith(MSG[6]))
        {
            outputBuffer.append(line).append("\n");
            logWarning(line, event);
            if (flag == 0)
                return;
        }
        if (line.startsWith(MSG[10]))
        {
            // replaceFirst treats its first argument as a regular expression, so what is removed
            // is the first match of the pattern formed by joining two table entries, not
            // necessarily the prefix tested above.
            String message = line.replaceFirst(MSG[7] + MSG[16], "");
            sendLine(message);
            if (flag == 0)
                return;
        }
        // Each remaining block follows the same pattern and differs only in the prefix tested, the
        // pattern stripped and the helper that receives the rest of the line.
        if (line.startsWith(MSG[8]))
        {
            String message = line.replaceFirst(MSG[11] + MSG[16], "");
            warn(message);
            if (flag == 0)
                return;
        }
        if (line.startsWith(MSG[14]))
        {
            String message = line.replaceFirst(MSG[4] + MSG[16], "");
            info(message);
            if (flag == 0)
                return;
        }
        if (line.startsWith(MSG[15]))
        {
            String message = line.replaceFirst(MSG[3] + MSG[16], "");
            infoJustLog(message);
            if (flag == 0)
                return;
        }
        if (line.startsWith(MSG[9]))
        {
            String message = line.replaceFirst(MSG[13] + MSG[16], "");
            infoLog(message);
            if (flag == 0)
                return;
        }
        if (line.startsWith(MSG[5]))
        {
            String message = line.replaceFirst(MSG[12] + MSG[16], "");
            infoFeedback(message);
            if (flag == 0)
                return;
        }
        
        // Fallback for lines that match no prefix: the line is kept for getName with its newline
        // restored, and reported through logWarning.
        outputBuffer.append(line).append("\n");
        logWarning(line, event);
    }
    
    /**
     * Precondition: text ends with a newline, otherwise checkArgument throws
     * IllegalArgumentException. String.split drops trailing empty strings, so "a\n\nb\n" yields
     * "a", "", "b", and dispatchLine discards the empty middle line.
     */
    private void splitLines(String text, ShellEvent event)
    {
        int flag = ShellSearchImpl.controlFlag;
        Preconditions.checkArgument(text.endsWith("\n"));
        String[] lines = text.split("\n");
        int index = 0;
        // With the flag set the first line is dispatched before the loop, which then starts from
        // the second.
        if (flag != 0)
            dispatchLine(lines[index++], event);
        for (; index < lines.length; index++)
            dispatchLine(lines[index], event);
    }
    
    /**
     * Lines are logged at warn level only for events that are not errors; the MSG entry is used as
     * a String.format pattern with the line as its single argument.
     */
    private void logWarning(String message, ShellEvent event)
    {
        if (!event.isError())
            log.warn(String.format(MSG[2], message));
    }
    
    /**
     * Passes the stripped message to the sink as both arguments of EventLogger.info, each behind a
     * different table prefix.
     */
    private void sendLine(String message)
    {
        sink.info(MSG[1] + message, MSG[0] + message);
    }
    
    /**
     * Writes to log4j at warn level and to the sink at Severity.WARN.
     */
    private void warn(String message)
    {
        log.warn(message);
        sink.log(Severity.WARN, message);
    }
    
    /**
     * Writes to log4j at info level but tags the sink entry Severity.INFO_FEEDBACK.
     */
    private void info(String message)
    {
        log.info(message);
        sink.log(Severity.INFO_FEEDBACK, message);
    }
    
    /**
     * Same as info except that the sink entry is tagged Severity.INFO_JUSTLOG.
     */
    private void infoJustLog(String message)
    {
        log.info(message);
        sink.log(Severity.INFO_JUSTLOG, message);
    }
    
    /**
     * Same pair of writes, with the plain Severity.INFO tag.
     */
    private void infoLog(String message)
    {
        log.info(message);
        sink.log(Severity.INFO, message);
    }
    
    /**
     * Unlike the helpers above, writes only to the sink, at Severity.INFO, and nothing to log4j.
     */
    private void infoFeedback(String message)
    {
        sink.log(Severity.INFO, message);
    }
    
    /**
     * Returns every line collected in outputBuffer so far, each followed by a newline. The buffer
     * is replaced by a new builder seeded with the same text, so later lines are appended after it
     * and repeated calls return cumulative text.
     */
    @Override
    public String getName()
    {
        String result = outputBuffer.toString();
        outputBuffer = new StringBuilder(result);
        return result;
    }
    
    private final EventLogger sink;
    /**
     * Grows for the whole life of the instance and is never cleared.
     */
    private StringBuilder outputBuffer = new StringBuilder();
    /**
     * Text after the last newline seen so far; it is reset when the next piece is put in front of
     * it, but not after the last event.
     */
    private StringBuilder pendingLine = new StringBuilder();
    /**
     * One log4j logger shared by all instances.
     */
    private static final Logger log = Logger.getLogger(ShellOutputBuffer.class);

    /**
     * Seventeen strings filled by the static block; the routing and formatting code above reads
     * indices 0 to 16.
     */
    private static final String MSG[];

    /**
     * Public constants, each assigned once in the static block from its own pass of the decoding
     * loop.
     */
    public static final String PREFIX_B;
    public static final String PREFIX_C;
    public static final String PREFIX_D;
    public static final String PREFIX_E;
    public static final String PREFIX_F;
    public static final String PREFIX_G;
    public static final String PREFIX_H;
    
    // decodes the message table and the public constants
    static
    {
        // Slots 0 to 16 become MSG. The seven prefix locals are filled during the loop and copied
        // into the final fields at the end, because a static final field can be assigned only
        // once.
        String[] strings = new String[17];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        // next names the state of the upcoming pass. The run starts at 16, goes through 22 for the
        // seven prefixes, then moves to -1, whose default case fills slot 0. States 0 to 14 fill
        // slots 1 to 15, and state 15 fills slot 16 and leaves the loop.
        int next = 16;
        String[] decoded = null;
        String prefixB = null;
        String prefixC = null;
        String prefixD = null;
        String prefixE = null;
        String prefixF = null;
        String prefixG = null;
        String prefixH = null;
        outer:
        while (true)
        {
            // Each outer pass turns the current encoded text into a char buffer; stage 0 rewrites
            // characters and stage 1 checks whether the whole buffer has been covered.
            int state = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int remaining = length;
            char[] buffer = chars;
            int stage;
            if (length == 1)
            {
                stage = 0;
            }
            else
            {
                stage = 1;
            }
            while (true)
            {
                if (stage == 0)
                {
                    char[] current = buffer;
                    int index = position;
                    while (true)
                    {
                        char ch = current[index];
                        int key;
                        // Each character is XORed with one of five keys picked by its position
                        // modulo 5, so the key sequence repeats every five characters.
                        switch (position % 5)
                        {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 14;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 94;
                                break;
                            default:
                                key = 87;
                                break;
                        }
                        current[index] = (char) (ch ^ key);
                        position++;
                        if (remaining != 0)
                        {
                            break;
                        }
                        current = buffer;
                        index = remaining;
                    }
                    stage = 1;
                    continue;
                }
                // Once position has covered the buffer, the result is interned and the switch
                // stores it according to state, then loads the next input and state.
                if (remaining <= position)
                {
                    String value = new String(buffer).intern();
                    switch (state)
                    {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = strings;
                            slot = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = strings;
                            slot = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = strings;
                            slot = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            target = strings;
                            slot = 8;
                            encoded = "";
                            next = 7;
                            continue outer;
                        case 7:
                            target[slot] = value;
                            target = strings;
                            slot = 9;
                            encoded = "";
                            next = 8;
                            continue outer;
                        case 8:
                            target[slot] = value;
                            target = strings;
                            slot = 10;
                            encoded = "";
                            next = 9;
                            continue outer;
                        case 9:
                            target[slot] = value;
                            target = strings;
                            slot = 11;
                            encoded = "";
                            next = 10;
                            continue outer;
                        case 10:
                            target[slot] = value;
                            target = strings;
                            slot = 12;
                            encoded = "";
                            next = 11;
                            continue outer;
                        case 11:
                            target[slot] = value;
                            target = strings;
                            slot = 13;
                            encoded = "";
                            next = 12;
                            continue outer;
                        case 12:
                            target[slot] = value;
                            target = strings;
                            slot = 14;
                            encoded = "";
                            next = 13;
                            continue outer;
                        case 13:
                            target[slot] = value;
                            target = strings;
                            slot = 15;
                            encoded = "";
                            next = 14;
                            continue outer;
                        case 14:
                            target[slot] = value;
                            target = strings;
                            slot = 16;
                            encoded = "";
                            next = 15;
                            continue outer;
                        case 15:
                            target[slot] = value;
                            decoded = strings;
                            break outer;
                        case 16:
                            prefixE = value;
                            encoded = "";
                            next = 17;
                            continue outer;
                        case 17:
                            prefixC = value;
                            encoded = "";
                            next = 18;
                            continue outer;
                        case 18:
                            prefixB = value;
                            encoded = "";
                            next = 19;
                            continue outer;
                        case 19:
                            prefixD = value;
                            encoded = "";
                            next = 20;
                            continue outer;
                        case 20:
                            prefixH = value;
                            encoded = "";
                            next = 21;
                            continue outer;
                        case 21:
                            prefixG = value;
                            encoded = "";
                            next = 22;
                            continue outer;
                        case 22:
                            prefixF = value;
                            encoded = "";
                            next = -1;
                            continue outer;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                stage = 0;
            }
        }
        // The final fields are assigned only after the loop ends, when every slot and prefix local
        // has been set.
        MSG = decoded;
        PREFIX_B = prefixB;
        PREFIX_C = prefixC;
        PREFIX_D = prefixD;
        PREFIX_E = prefixE;
        PREFIX_F = prefixF;
        PREFIX_G = prefixG;
        PREFIX_H = prefixH;
    }
}
