/*
 * Replacement for androidx.databinding (databinding-runtime, not served here): the component that
 * the data binding compiler generates to hand binding adapters to the bindings. The app's bindings
 * only pass it on; it has no adapters of its own.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
