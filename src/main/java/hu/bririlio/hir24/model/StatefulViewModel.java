/*
 * Supplies empty Bundle save and restore hooks that view models override.
 */
package hu.bririlio.hir24.model;

import android.os.Bundle;

public class StatefulViewModel {
	public void restoreInstanceState(Bundle savedInstanceState) {}
	public void saveInstanceState(Bundle outState) {}
	
}
