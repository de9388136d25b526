/*
 * Declares two config keys, for the target class and the target name, each created with null as
 * its third argument.
 */
package unnamed;

public interface TargetConfig extends ConfigReader {
    public static final ConfigOption TARGET_CLASS = new ConfigOption("camerax.core.target.class", Class.class, null);
    public static final ConfigOption TARGET_NAME = new ConfigOption("camerax.core.target.name", String.class, null);
}
