package print.io;

/** The help screen. */
public class ActivityHelp extends ActivitySideMenu {
}
