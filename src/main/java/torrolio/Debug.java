package torrolio;

/**
 * Marker interface of the classes that take part in debugging; it has no members.
 */
public interface Debug {
}
