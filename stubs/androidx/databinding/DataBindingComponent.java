package androidx.databinding;

/**
 * Stand-in for androidx.databinding's DataBindingComponent (the databinding runtime AAR, not served): the
 * holder of binding adapters handed to bindings; this program declares none.
 */
public interface DataBindingComponent {
}
