package androidx.databinding;

/**
 * Stand-in for androidx.databinding's ViewDataBinding (the databinding runtime AAR, not served): the base
 * of a generated layout binding. Only the type is used so far.
 */
public abstract class ViewDataBinding {
}
