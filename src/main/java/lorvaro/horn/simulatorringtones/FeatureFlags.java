package lorvaro.horn.simulatorringtones;

/**
 * Every flag starts false, and nothing in this class sets them.
 */
public class FeatureFlags {
    public static boolean adsOn;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean ratingOn;
}
