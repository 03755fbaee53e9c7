/*
 * Movie list whose feed request carries "&time=19:00" in place of "&type=movie".
 */
package hu.bririlio.hir24.ui.fragment;

public class TVNightFragment extends TVMoviesFragment {
    @Override
    protected String getExtraParameters() {
        return "&time=19:00";
    }
}
