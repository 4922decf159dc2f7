/*
 * A mutable pair with no logic; whoever builds the path fills in both fields.
 */
package app.svg.path.model;

import android.graphics.Path;

/**
 * A path built from path data and the length of its longest contour.
 */
public class PathInfo {
    public Path path;
    public float length;
}
