package unnamed;

/** Abstract base class for the splice_command() payloads. */
public abstract class SpliceCommand implements MetadataEntry {

  @Override
  public String toString() {
    // Shows the concrete subclass name, so each command type stays distinguishable in logs.
    return "SCTE-35 splice command: type=" + this.getClass().getSimpleName();
  }
}
