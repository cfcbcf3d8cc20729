package print.io;

/** The acrylic blocks grid screen. */
public class ActivityAcrylicBlocksGrid extends ActivitySideMenu {
}
