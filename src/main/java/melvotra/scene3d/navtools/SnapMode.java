package melvotra.scene3d.navtools;

/** How a dragged point snaps. */
public enum SnapMode
{
    /** To the geometry that the drag's pick filter takes. */
    GEOMETRY,
}
