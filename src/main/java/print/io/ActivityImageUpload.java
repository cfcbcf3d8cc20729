package print.io;

/** The photo upload screen that a chosen product goes on to. */
public class ActivityImageUpload extends ActivitySideMenu {
}
