package print.io;

/** The how-it-works screen. */
public class ActivityHowItWorks extends ActivitySideMenu {
}
