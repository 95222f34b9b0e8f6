package py.com.linco.abitapp.loadmore;

/**
 * The edge of a {@link SwipyRefreshLayout} a pull starts from: TOP is a pull down at the start of
 * the list, BOTTOM a pull up at its end. BOTH is only a setting (app:srl_direction="both"); a
 * listener is always told TOP or BOTTOM.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
