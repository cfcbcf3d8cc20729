package print.io;

/** The grid layout chooser screen. */
public class ActivityChooseGridLayout extends ActivitySideMenu {
}
