package print.io;

/** The throw pillow grid screen. */
public class ActivityThrowPillowGrid extends ActivitySideMenu {
}
