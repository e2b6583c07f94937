/*
 * Holds the vertex and index arrays as given, without copying, so vertices shared with the source
 * geometry stay the same objects.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

/** Line segments or triangles, as indices into a vertex array. */
public class Mesh {
	public final Point3d[] vertices;
	public final int[] indices;
	/** 1 for line segments, the indices in pairs; 2 for triangles, the indices in triples. */
	public final byte dimension;

	public Mesh(Point3d[] vertices, int[] indices, byte dimension) {
		this.vertices = vertices;
		this.indices = indices;
		this.dimension = dimension;
	}
}
