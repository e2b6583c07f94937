package melvotra.util;

/** The progress of a long task, handed out by IIsectCollector.getProgress. */
public class TaskProgress
{
}
