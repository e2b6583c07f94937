/*
 * Standalone static helpers that keep no state.
 */
package melvotra.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small general helpers. */
public class theUtil
{
    /** Whether v is within eps of zero. */
    public static boolean eq0(double v, double eps)
    {
        // The bound is inclusive: v equal to eps counts as zero.
        return Math.abs(v) <= eps;
    }
    
    /** The items of c that are instances of cls, in order. */
    public static <T> List<T> filter(Collection<?> c, Class<T> cls)
    {
        List<T> out = new ArrayList<T>();
        for(Object o : c)
            if(cls.isInstance(o))
                out.add(cls.cast(o));
        return out;
    }
    
    /** Sets the named field of target, or of one of its superclasses, even when it is final. */
    public static void assignFinalField(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException
    {
        // Searches from the object's own class up to Object, so a subclass field hides one of the
        // same name higher up.
        for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private and final instance fields be written.
                f.setAccessible(true);
                f.set(target, value);
                return;
            }
            catch(NoSuchFieldException ex)
            {
                // look in the superclass
            }
        }
        // Only reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
