package print.io;

/** The phone case grid screen. */
public class ActivityPhoneCaseGrid extends ActivitySideMenu {
}
