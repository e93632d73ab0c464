package com.telvozo.pos.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A document for a ticket printer (receipt, kitchen ticket, credit note, delivery ticket) or the cash-drawer
 * command: lines of text of WIDTH columns, in ESC/POS commands with code page 858, cut at the end.
 */
public class Ticket {

    public static final int WIDTH = 42;
    private static final Charset CP858 = Charset.forName("IBM00858");
    private static final int ESC = 0x1b;
    private static final int GS = 0x1d;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final boolean drawer;

    public Ticket() {
        this(false);
    }

    private Ticket(boolean drawer) {
        this.drawer = drawer;
        if (drawer) {
            command(ESC, 'p', 0, 25, 250);
        } else {
            command(ESC, '@');
            command(ESC, 't', 19);
        }
    }

    /** The command that opens the cash drawer (pin 2) plugged into the printer. */
    public static Ticket drawerCommand() {
        return new Ticket(true);
    }

    public void text(String text) {
        line(text, false, false, false, false);
    }

    public void bold(String text) {
        line(text, true, false, false, false);
    }

    /** Double width and height: WIDTH / 2 columns. */
    public void big(String text) {
        line(text, true, true, false, false);
    }

    /** White on black. */
    public void reverse(String text) {
        line(text, true, true, true, false);
    }

    public void center(String text, boolean bold) {
        line(text, bold, false, false, true);
    }

    public void columns(String left, String right) {
        text(columns(left, right, WIDTH));
    }

    public void separator() {
        text("-".repeat(WIDTH));
    }

    /** left and right on one line of width columns. */
    public static String columns(String left, String right, int width) {
        int space = Math.max(1, width - left.length() - right.length());
        return left + " ".repeat(space) + right;
    }

    /** A line of text; nothing when there is no text. */
    private void line(String text, boolean bold, boolean big, boolean reverse, boolean center) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (center) {
            command(ESC, 'a', 1);
        }
        command(ESC, 'E', bold ? 1 : 0);
        command(GS, '!', big ? 0x11 : 0);
        command(GS, 'B', reverse ? 1 : 0);
        out.writeBytes(text.getBytes(CP858));
        out.write('\n');
        command(GS, 'B', 0);
        command(GS, '!', 0);
        command(ESC, 'E', 0);
        if (center) {
            command(ESC, 'a', 0);
        }
    }

    private void command(int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    /** The document, fed and cut at the end. */
    public byte[] getBytes() {
        return getBytes(true);
    }

    /** The document, fed and, when cut, cut at the end. */
    byte[] getBytes(boolean cut) {
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        doc.writeBytes(out.toByteArray());
        if (!drawer) {
            doc.writeBytes(cut ? "\n\n\n\n".getBytes(CP858) : "\n\n".getBytes(CP858));
            if (cut) {
                doc.writeBytes(new byte[] {GS, 'V', 1});
            }
        }
        return doc.toByteArray();
    }
}
