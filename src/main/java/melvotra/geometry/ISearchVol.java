package melvotra.geometry;

/** A volume that an {@link AABox} can grow to hold. */
public interface ISearchVol
{
    /** Grows out to hold this volume.
     * @return out
     */
    public AABox getBoundingBox(AABox out);
}
