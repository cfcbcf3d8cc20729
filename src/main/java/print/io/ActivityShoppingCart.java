package print.io;

/** The shopping cart screen. */
public class ActivityShoppingCart extends ActivitySideMenu {
}
