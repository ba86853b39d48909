/*
 * Declares a lookup that takes an index and an input value and returns a float array.
 */
package android.ext;

public interface IDegreeProvider {
	public abstract float[] getDegrees(int index, float inputvalue);
}
