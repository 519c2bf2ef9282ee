/*
 * Replacement for androidx.databinding (databinding-runtime, not served here): inflates a layout
 * and builds its binding through the app's mapper (the data binding compiler generates a mapper
 * into each app; this app's is com.fenvaza.mallcomm.binding.DataBinderMapperImpl).
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new com.fenvaza.mallcomm.binding.DataBinderMapperImpl();

    /**
     * Inflates {@code layoutId} and binds it. With {@code attachToParent} the layout's root is the
     * child that the inflation added to {@code parent}.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        boolean attached = parent != null && attachToParent;
        int index = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return bind(null, attached ? parent.getChildAt(index) : view, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        ViewDataBinding binding = sMapper.getDataBinder(component, root, layoutId);
        // Unlike the library, which returns the mapper's null, a layout without a binding throws
        // here.
        if (binding == null)
            throw new IllegalArgumentException("No binding for layout " + root.getResources().getResourceName(layoutId));
        return (T) binding;
    }
}
