package print.io;

/** The canvas wraps grid screen. */
public class ActivityCanvasWrapsGrid extends ActivitySideMenu {
}
