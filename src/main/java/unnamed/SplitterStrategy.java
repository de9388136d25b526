/*
 * Strategy subtype that declares no members of its own.
 */
package unnamed;

public interface SplitterStrategy extends Strategy {
}
