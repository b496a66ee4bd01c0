/*
 * Four static boolean flags, all false at start, read and set by other classes.
 */
package lorvaro.horn.simulatorringtones;

public class FeatureFlags {
    public static boolean wiperOn;
    public static boolean leftIndicatorOn;
    public static boolean rightIndicatorOn;
    public static boolean parkingLightOn;
}
