package refs;

/** kotlin's Ref.ObjectRef as the share dialog's listeners see it: a value set and read after construction. */
public final class DialogHolder {
	public Object message;
}
