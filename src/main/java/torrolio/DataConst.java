package torrolio;

/**
 * Marker interface of the classes that share the data constants; it has no members.
 */
public interface DataConst {
}
