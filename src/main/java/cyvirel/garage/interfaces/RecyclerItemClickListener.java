package cyvirel.garage.interfaces;

import android.view.View;

/**
 * A row of a list was clicked: the row's view, its position and, where the adapter hands one on,
 * the row's item. Written in Java so that implementations may take the view as View or View?, and
 * so that adapters that have no item to hand on can call the two-argument form.
 */
public interface RecyclerItemClickListener {
    void onRecyclerItemClicked(View view, int position, Object extra);

    default void onRecyclerItemClicked(View view, int position) {
        onRecyclerItemClicked(view, position, null);
    }
}
