/*
 * Fixes the primitive type to FACE for every face implementation.
 */
package melvotra.geometry.objs;

/** What every face shares. */
public abstract class AFace extends APrimitive implements IFace {
	private static final long serialVersionUID = 1L;

	protected AFace() {
		super(FACE);
	}
}
