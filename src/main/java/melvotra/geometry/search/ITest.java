package melvotra.geometry.search;

/** A search region, supplied by the caller. */
public interface ITest<T>
{
    /** Where obj lies against the region. */
    public Containment test(T obj);
}
