/*
 * Replacement for androidx.databinding (databinding-runtime, not served here): what turns an
 * inflated layout into its binding. The app's mapper (com.fenvaza.mallcomm.binding.DataBinderMapperImpl)
 * says which binding class each layout has.
 */
package androidx.databinding;

import android.view.View;

/**
 * Lacks the library's View[] overload.
 */
public abstract class DataBinderMapper {
    /** The binding of the layout {@code layoutId} over its inflated {@code view}, or null if it has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
