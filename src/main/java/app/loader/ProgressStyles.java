/*
 * Names the arc styles a ColorProgressBuilder can take; there is one.
 */
package app.loader;

public class ProgressStyles {
    public enum ArcStyle {
        COMPLETE_ARC
    }
}
