package views;

import android.view.View;

/**
 * Looks up a view by id under a root view, as the bindings in app.binding do.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * Returns the view with this id in the tree under rootView (rootView included), or null when
     * there is none. The result is cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Same lookup as findChildViewById, under the other name some bindings use.
     */
    public static <T extends View> T findOptionalView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
