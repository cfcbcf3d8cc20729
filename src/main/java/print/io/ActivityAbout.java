package print.io;

/** The about screen. */
public class ActivityAbout extends ActivitySideMenu {
}
