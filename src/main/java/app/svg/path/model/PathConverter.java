/*
 * A cursor, pos, walks the string once. A letter sets the current command, and each loop pass
 * consumes one argument group, so any groups after a letter repeat that command. The current
 * point, the subpath start and the last control point persist across passes; they give relative
 * groups their origin, Z its return point and S or T their reflection. toPath builds a fresh
 * instance for each string, so the cursor never carries over from one string to the next.
 */
package app.svg.path.model;

import android.graphics.Path;

/**
 * Turns SVG path data ("M10 10 L50 10 ...") into a Path. Handles M, L, H, V, C, S, Q, T and Z in
 * absolute (upper case) and relative (lower case) form, with repeated argument groups. An arc (A)
 * is drawn as a straight line to its end point.
 */
public final class PathConverter {
    private final String data;
    private int pos;

    private PathConverter(String data) {
        this.data = data;
    }

    public static Path toPath(String pathData) {
        return new PathConverter(pathData).parse();
    }

    private Path parse() {
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0;
        // Second control point of the last C/S or the control point of the last Q/T, for S and T.
        float ctrlX = 0, ctrlY = 0;
        char command = ' ';
        char previous = ' ';
        while (true) {
            skipSeparators();
            if (pos >= data.length()) break;
            char c = data.charAt(pos);
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                pos++;
            } else if (command == ' ') {
                break;
            }
            boolean rel = Character.isLowerCase(command);
            // Every point of a relative group is offset from the current point as it was before
            // the group: "l10 5" at (20,20) goes to (30,25), and a relative C's control points use
            // that same origin.
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = ox + number();
                    y = oy + number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further pairs after a move are lines.
                    command = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + number();
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    float x1, y1;
                    if (Character.toUpperCase(command) == 'C') {
                        x1 = ox + number();
                        y1 = oy + number();
                    } else if ("CcSs".indexOf(previous) >= 0) {
                        x1 = 2 * x - ctrlX;
                        y1 = 2 * y - ctrlY;
                    } else {
                        x1 = x;
                        y1 = y;
                    }
                    ctrlX = ox + number();
                    ctrlY = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                    ctrlX = ox + number();
                    ctrlY = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'T':
                    // T reflects the same way: control (30,0) with point (40,10) gives (50,20).
                    // Otherwise the control point equals the current point, and the curve is a
                    // straight line.
                    if ("QqTt".indexOf(previous) >= 0) {
                        ctrlX = 2 * x - ctrlX;
                        ctrlY = 2 * y - ctrlY;
                    } else {
                        ctrlX = x;
                        ctrlY = y;
                    }
                    x = ox + number();
                    y = oy + number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'A':
                    // radii, rotation, large-arc and sweep flags; only the end point is used
                    number();
                    number();
                    number();
                    // The flags are read only to move past them; their values are discarded.
                    flag();
                    flag();
                    x = ox + number();
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    // Numbers may not follow Z.
                    command = ' ';
                    break;
                default:
                    // Any other letter throws, and the message names both the letter and the whole
                    // data string.
                    throw new IllegalArgumentException("Unknown path command " + command + " in " + data);
            }
            // Set after the switch, so after M it holds L or l and after Z a space; an S or T that
            // follows either of these does not reflect.
            previous = command;
        }
        return path;
    }

    private void skipSeparators() {
        // Runs of whitespace and commas are skipped alike, so "10,20" and "10 20" read the same.
        while (pos < data.length() && (Character.isWhitespace(data.charAt(pos)) || data.charAt(pos) == ',')) {
            pos++;
        }
    }

    // Arc flags are single digits and may be written without separators ("a5 5 0 011 1").
    private boolean flag() {
        skipSeparators();
        // Reads exactly one character, so flags need no separator; any character other than '1'
        // counts as false.
        return data.charAt(pos++) == '1';
    }

    // A number ends at a separator, a letter other than an exponent, a sign not after an
    // exponent, or a second decimal point ("1.5.5" is 1.5 and .5).
    private float number() {
        skipSeparators();
        int start = pos;
        boolean dot = false;
        // Only a leading sign is taken. A sign met inside the loop ends the number, so "10-5"
        // reads as 10 and then -5.
        if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) pos++;
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else if ((c == 'e' || c == 'E') && pos + 1 < data.length()) {
                pos++;
                if (data.charAt(pos) == '-' || data.charAt(pos) == '+') pos++;
            } else {
                break;
            }
        }
        // An empty token, such as a letter where a number was expected, makes parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(data.substring(start, pos));
    }
}
